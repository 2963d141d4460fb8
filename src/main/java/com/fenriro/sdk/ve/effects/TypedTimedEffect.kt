package com.fenriro.sdk.ve.effects

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle
import java.util.UUID

/**
 * An effect placed on the timeline. Its range is kept twice: as positions inside the video ranges
 * (window index and milliseconds within that window) and as milliseconds on the whole joined
 * timeline ("total"). The start is inclusive, the end exclusive.
 */
abstract class TypedTimedEffect<T : EffectDrawable>(
    val drawable: T,
    startTime: TimeBundle,
    startTotal: Int,
    endTime: TimeBundle,
    endTotal: Int
) {

    /**
     * Index of the video range the effect starts in.
     */
    var startWindow: Int = startTime.window
        private set

    /**
     * Start within [startWindow] in milliseconds.
     */
    var startTime: Int = startTime.time
        private set

    /**
     * Start on the whole timeline in milliseconds.
     */
    var startTotal: Int = startTotal
        private set

    var endWindow: Int = endTime.window
        private set

    var endTime: Int = endTime.time
        private set

    var endTotal: Int = endTotal
        private set

    fun setStart(time: TimeBundle, totalMs: Int) {
        startWindow = time.window
        startTime = time.time
        startTotal = totalMs
    }

    fun setEnd(time: TimeBundle, totalMs: Int) {
        endWindow = time.window
        endTime = time.time
        endTotal = totalMs
    }

    /**
     * The effect is known by the uuid of its drawable.
     */
    fun provideUuid(): UUID = drawable.uuid

    /**
     * Whether [time] lies in the effect: from its start (inclusive) to its end (exclusive), ranges
     * compared first by window, then by the time within the window.
     */
    fun isIncludesIn(time: TimeBundle): Boolean {
        val afterStart = time.window > startWindow || (time.window == startWindow && time.time >= startTime)
        val beforeEnd = time.window < endWindow || (time.window == endWindow && time.time < endTime)
        return afterStart && beforeEnd
    }

    internal companion object {
        /**
         * Start of the timeline, where an effect without a given range starts.
         */
        val TIMELINE_START = TimeBundle(0, 0)

        /**
         * Past any position, where an effect without a given range ends.
         */
        val TIMELINE_END = TimeBundle(Int.MAX_VALUE, Int.MAX_VALUE)
    }
}
