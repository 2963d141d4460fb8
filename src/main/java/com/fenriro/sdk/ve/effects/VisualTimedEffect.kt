package com.fenriro.sdk.ve.effects

import com.fenriro.sdk.core.Copyable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle

/**
 * A visual effect (filter, LUT, mask, text, sticker, blur, transition) drawn over its range.
 */
class VisualTimedEffect(
    drawable: VisualEffectDrawable,
    startTime: TimeBundle,
    startTotal: Int,
    endTime: TimeBundle,
    endTotal: Int
) : TypedTimedEffect<VisualEffectDrawable>(drawable, startTime, startTotal, endTime, endTotal),
    Copyable<VisualTimedEffect> {

    /**
     * The effect over the whole timeline.
     */
    constructor(drawable: VisualEffectDrawable) :
        this(drawable, TIMELINE_START, 0, TIMELINE_END, Int.MAX_VALUE)

    /**
     * A copy with the same range whose drawable has its own render params, so they can be changed
     * (e.g. scaled for export) without touching this effect. Drawables without own render params
     * are shared.
     */
    override fun createCopy(): VisualTimedEffect {
        val copiedDrawable = (drawable as? Copyable<*>)?.createCopy() as? VisualEffectDrawable ?: drawable
        return VisualTimedEffect(
            copiedDrawable,
            TimeBundle(startWindow, startTime),
            startTotal,
            TimeBundle(endWindow, endTime),
            endTotal
        )
    }
}
