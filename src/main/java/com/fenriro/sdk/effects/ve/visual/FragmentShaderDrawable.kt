package com.fenriro.sdk.effects.ve.visual

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer
import com.fenriro.sdk.core.effects.EffectRenderer

/**
 * A full-frame effect drawn by its own fragment shader over the plain full-frame vertex shader,
 * which hands the frame's texture coordinates on as `texCoordVarying`.
 */
abstract class FragmentShaderDrawable : BaseVisualEffectDrawable() {

    /**
     * The fragment shader's code, with this drawable's values in it.
     */
    protected abstract fun fragmentShader(): String

    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        AdaptiveVisualEffectRenderer(VERTEX_SHADER, fragmentShader(), drawSize)

    private companion object {
        const val VERTEX_SHADER = """#version 300 es
            in vec4 position;
            in vec2 texCoord;
            out vec2 texCoordVarying;
            void main() {
                gl_Position = position;
                texCoordVarying = texCoord;
            }
        """
    }
}
