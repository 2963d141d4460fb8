package com.fenriro.sdk.ve.effects

import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle

/**
 * A time effect: its range of the video plays at [speedValue] times the normal speed.
 */
class SpeedTimedEffect(
    drawable: SpeedEffectDrawable,
    startTime: TimeBundle,
    startTotal: Int,
    endTime: TimeBundle,
    endTotal: Int
) : TypedTimedEffect<SpeedEffectDrawable>(drawable, startTime, startTotal, endTime, endTotal) {

    /**
     * The effect over the whole timeline.
     */
    constructor(drawable: SpeedEffectDrawable) :
        this(drawable, TIMELINE_START, 0, TIMELINE_END, Int.MAX_VALUE)

    val speedValue: Float
        get() = drawable.speed
}
