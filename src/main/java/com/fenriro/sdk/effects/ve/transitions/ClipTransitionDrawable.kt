/*
 * Builds the transition fragment shaders from one GLSL template. Each subclass fixes a mode and a
 * direction, and fragmentShader formats them into compile-time constants. The shader reads only
 * the frame on unit 0 and the effect's progress, then branches on the mode to darken, to rotate
 * and zoom, or to shift with or without blur. Eased progress (smoothstep) drives the movement,
 * while peak, sin(π·progress), is 0 at both ends and 1 at the cut.
 */
package com.fenriro.sdk.effects.ve.transitions

import com.fenriro.sdk.effects.ve.visual.FragmentShaderDrawable
import java.util.Locale

/**
 * A transition between two clips, drawn over a range around the cut: the effect's progress runs
 * from 0 to 1 over the range and the cut is at 0.5.
 *
 * @param mode how the picture moves: [MODE_FADE] through black, [MODE_SCROLL] along
 * ([directionX], [directionY]) by one frame, [MODE_WHIP] the same with motion blur, [MODE_SPIN]
 * one turn while zooming out and back
 */
sealed class ClipTransitionDrawable(
    private val mode: Int,
    private val directionX: Float = 0f,
    private val directionY: Float = 0f
) : FragmentShaderDrawable() {

    /**
     * 8, a transition.
     */
    override val type: Int
        get() = TRANSITION_TYPE

    /**
     * Locale.US keeps the decimal point a dot, which GLSL requires. MODE_WHIP with (-1, 0) gives
     * "const int mode = 2;" and "vec2(-1.000000, 0.000000)".
     */
    override fun fragmentShader(): String =
        String.format(Locale.US, FRAGMENT_SHADER, mode, directionX, directionY)

    internal companion object {
        const val TRANSITION_TYPE = 8
        // The shader tests the literal numbers 0, 3 and 1, so changing a constant means changing
        // the template too. Mode 2 and any unknown value take the blurred-shift branch.
        const val MODE_FADE = 0
        const val MODE_SCROLL = 1
        const val MODE_WHIP = 2
        const val MODE_SPIN = 3

        /**
         * Formatted with the mode and the direction.
         */
        const val FRAGMENT_SHADER = """#version 300 es
            precision highp float;
            in vec2 texCoordVarying;
            uniform sampler2D iChannel0;
            uniform float iProgress;
            out vec4 frag_color;
            const int mode = %d;
            const vec2 direction = vec2(%f, %f);
            const float PI = 3.14159265359;

            // Mirrored repeat, so samples outside the frame stay in the picture.
            vec2 mirrored(vec2 uv) {
                return 1.0 - abs(1.0 - mod(uv, 2.0));
            }

            void main() {
                vec2 uv = texCoordVarying;
                float eased = smoothstep(0.0, 1.0, iProgress);
                float peak = sin(PI * iProgress);
                if (mode == 0) {
                    frag_color = texture(iChannel0, uv) * vec4(vec3(abs(1.0 - 2.0 * iProgress)), 1.0);
                } else if (mode == 3) {
                    float angle = 2.0 * PI * eased;
                    vec2 centered = (uv - 0.5) * (1.0 + peak);
                    vec2 turned = vec2(
                        centered.x * cos(angle) - centered.y * sin(angle),
                        centered.x * sin(angle) + centered.y * cos(angle)
                    );
                    frag_color = texture(iChannel0, mirrored(turned + 0.5));
                } else {
                    vec2 shifted = fract(uv - direction * eased);
                    if (mode == 1) {
                        frag_color = texture(iChannel0, shifted);
                    } else {
                        vec4 sum = vec4(0.0);
                        for (int i = 0; i < 9; i++) {
                            float offset = (float(i) / 8.0 - 0.5) * 0.2 * peak;
                            sum += texture(iChannel0, fract(shifted + direction * offset));
                        }
                        frag_color = sum / 9.0;
                    }
                }
            }
        """
    }
}

/**
 * Brightness is |1 − 2·progress|: at progress 0 it is 1, at 0.25 it is 0.5, at the cut it is 0
 * (black), and at 1 it is 1 again, while alpha stays 1.
 */
class FadeTransitionDrawable : ClipTransitionDrawable(ClipTransitionDrawable.MODE_FADE)

/**
 * At the cut, eased is 0.5, so the angle is π. The coordinates are also scaled by 2, so twice the
 * picture is sampled and the mirrored repeat fills the area outside it.
 */
class SpinTransitionDrawable : ClipTransitionDrawable(ClipTransitionDrawable.MODE_SPIN)

/**
 * The sample point moves against the direction by eased frames, and fract wraps it. At the cut the
 * shift is half a frame, and at progress 1 it is a whole frame.
 */
class ScrollUpTransitionDrawable : ClipTransitionDrawable(ClipTransitionDrawable.MODE_SCROLL, 0f, 1f)

class ScrollDownTransitionDrawable : ClipTransitionDrawable(ClipTransitionDrawable.MODE_SCROLL, 0f, -1f)

class ScrollLeftTransitionDrawable : ClipTransitionDrawable(ClipTransitionDrawable.MODE_SCROLL, -1f, 0f)

class ScrollRightTransitionDrawable : ClipTransitionDrawable(ClipTransitionDrawable.MODE_SCROLL, 1f, 0f)

/**
 * Nine samples are spread along the direction, from −0.1·peak to +0.1·peak around the shifted
 * point and averaged. The blur is widest at the cut and vanishes at both ends.
 */
class WhipUpTransitionDrawable : ClipTransitionDrawable(ClipTransitionDrawable.MODE_WHIP, 0f, 1f)

class WhipDownTransitionDrawable : ClipTransitionDrawable(ClipTransitionDrawable.MODE_WHIP, 0f, -1f)

class WhipLeftTransitionDrawable : ClipTransitionDrawable(ClipTransitionDrawable.MODE_WHIP, -1f, 0f)

class WhipRightTransitionDrawable : ClipTransitionDrawable(ClipTransitionDrawable.MODE_WHIP, 1f, 0f)
