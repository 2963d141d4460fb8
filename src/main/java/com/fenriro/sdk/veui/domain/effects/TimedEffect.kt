package com.fenriro.sdk.veui.domain.effects

import android.os.ParcelUuid

/**
 * An effect that takes a block on one row of an editor timeline: it is known by [uuid], starts at
 * [startOnTimelineMs] and lasts [effectDurationMs] on row [timelineIndex].
 */
interface TimedEffect {
    val uuid: ParcelUuid
    val startOnTimelineMs: Long
    val effectDurationMs: Long
    val timelineIndex: Int
}
