package com.fenriro.sdk.ve.render

import com.fenriro.sdk.core.media.ReleasableObject
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable

/**
 * Renders AR mask effects over a frame. Created, used and released on one GL thread.
 */
interface IMaskRenderer : ReleasableObject {

    /** Tells when a mask effect starts loading and when it is active. */
    interface Listener {
        fun onEffectInitialActivationStart(path: String)
        fun onEffectInitialActivationDone(path: String)
    }

    fun setListener(listener: Listener?)

    /** Strength of the colour (LUT) part of the effect, 0..1. */
    fun setIntensity(intensity: Float)

    /**
     * Draws [effect] over the frame in the 2D texture [inputTexture] of [width]x[height] into the
     * bound framebuffer. Returns false when the effect is not active yet and nothing was drawn.
     */
    fun render(effect: VisualMaskEffectDrawable, inputTexture: Int, width: Int, height: Int, timeSec: Float): Boolean
}
