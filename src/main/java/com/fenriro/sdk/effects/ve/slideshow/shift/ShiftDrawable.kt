package com.fenriro.sdk.effects.ve.slideshow.shift

import com.fenriro.sdk.effects.ve.visual.FragmentShaderDrawable
import java.util.Locale

/**
 * The slideshow's slow pan over one slide: the view, [SCALE] times closer, moves from the left
 * part of the picture to its right part when [toRight], else the other way, over [durationSec]
 * seconds (the effect's own range when that is 0).
 */
class ShiftDrawable(
    private val toRight: Boolean,
    private val durationSec: Int
) : FragmentShaderDrawable() {

    override val cacheKey: String
        get() = "${javaClass.name}-$toRight-$durationSec"

    override fun fragmentShader(): String {
        // The largest shift that keeps the scaled picture over the whole frame.
        val maxShift = (1f - 1f / SCALE) / 2f
        val from = if (toRight) -maxShift else maxShift
        return String.format(Locale.US, FRAGMENT_SHADER, durationSec.toFloat(), SCALE, from, -from)
    }

    private companion object {
        const val SCALE = 1.2f

        /**
         * Formatted with the duration, the scale and the shifts at the start and the end.
         */
        const val FRAGMENT_SHADER = """#version 300 es
            precision highp float;
            in vec2 texCoordVarying;
            uniform sampler2D iChannel0;
            uniform float iTime;
            uniform float iProgress;
            out vec4 frag_color;
            const float duration = %f;
            const float scale = %f;
            void main() {
                float t = duration > 0.0 ? clamp(iTime / duration, 0.0, 1.0) : iProgress;
                vec2 uv = (texCoordVarying - 0.5) / scale + 0.5;
                uv.x += mix(%f, %f, t);
                frag_color = texture(iChannel0, uv);
            }
        """
    }
}
