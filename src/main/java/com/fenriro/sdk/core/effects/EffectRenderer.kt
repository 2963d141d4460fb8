package com.fenriro.sdk.core.effects

import com.fenriro.sdk.core.media.ReleasableObject
import java.nio.FloatBuffer

/**
 * Draws one effect into the currently bound framebuffer. Created, used and released on the GL
 * thread. The source frame, when the effect samples one, is bound to texture unit 0 by the caller.
 */
interface EffectRenderer : ReleasableObject {

    /**
     * @param width width of the draw target in pixels
     * @param height height of the draw target in pixels
     * @param buffer vertex positions from the effect's [RenderParamsProvider], or null
     * @param progress position within the effect's time range, 0..1
     * @param time seconds since the effect started
     */
    fun render(width: Int, height: Int, buffer: FloatBuffer?, progress: Float, time: Float)
}
