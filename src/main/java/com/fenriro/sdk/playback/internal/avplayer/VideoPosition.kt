package com.fenriro.sdk.playback.internal.avplayer

/**
 * The part of a source file a range plays, in µs on the source's timeline: from
 * [startPositionUs] up to [durationUs], which is the end position (the source's own duration
 * when the range plays to its end).
 */
internal data class VideoPosition(val startPositionUs: Long, val durationUs: Long) {
    val startUs: Long get() = startPositionUs
    val endUs: Long get() = durationUs
}
