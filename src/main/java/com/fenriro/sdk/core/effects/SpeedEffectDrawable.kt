package com.fenriro.sdk.core.effects

/**
 * Time effect that plays its range at another speed.
 */
interface SpeedEffectDrawable : EffectDrawable {

    /**
     * Playback speed factor, e.g. 2 for twice as fast.
     */
    val speed: Float
}
