package com.fenriro.sdk.effects.ve.time

import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import java.util.UUID

/**
 * A time effect: its part of the video plays at [speed] times the normal speed.
 */
sealed class TimeEffectDrawable(override val speed: Float) : SpeedEffectDrawable {

    override val name: String
        get() = javaClass.simpleName

    /**
     * 3, a time effect.
     */
    override val type: Int = 3

    override val uuid: UUID = UUID.randomUUID()
}

/**
 * Twice as fast.
 */
class RapidEffectDrawable : TimeEffectDrawable(2f)

/**
 * Half as fast.
 */
class SlowMotionEffectDrawable : TimeEffectDrawable(0.5f)
