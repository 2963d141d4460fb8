package com.fenriro.sdk.effects.ve.slideshow.zoom

import com.fenriro.sdk.effects.ve.visual.FragmentShaderDrawable
import java.util.Locale

/**
 * The slideshow's slow zoom over one slide: from the whole picture to [MAX_SCALE] times closer
 * when [zoomIn], else back out, over [durationSec] seconds (the effect's own range when that is
 * 0).
 */
class ZoomInOutDrawable(
    private val zoomIn: Boolean,
    private val durationSec: Int
) : FragmentShaderDrawable() {

    override val cacheKey: String
        get() = "${javaClass.name}-$zoomIn-$durationSec"

    override fun fragmentShader(): String {
        val from = if (zoomIn) 1f else MAX_SCALE
        val to = if (zoomIn) MAX_SCALE else 1f
        return String.format(Locale.US, FRAGMENT_SHADER, durationSec.toFloat(), from, to)
    }

    private companion object {
        const val MAX_SCALE = 1.2f

        /**
         * Formatted with the duration and the scales at the start and the end.
         */
        const val FRAGMENT_SHADER = """#version 300 es
            precision highp float;
            in vec2 texCoordVarying;
            uniform sampler2D iChannel0;
            uniform float iTime;
            uniform float iProgress;
            out vec4 frag_color;
            const float duration = %f;
            void main() {
                float t = duration > 0.0 ? clamp(iTime / duration, 0.0, 1.0) : iProgress;
                float scale = mix(%f, %f, t);
                frag_color = texture(iChannel0, (texCoordVarying - 0.5) / scale + 0.5);
            }
        """
    }
}
