package com.fenriro.sdk.core.data

import android.net.Uri

/**
 * Plays one audio track, e.g. to preview music.
 */
interface AudioPlayer {

    /**
     * True when a track is prepared.
     */
    fun hasTrack(): Boolean

    val isPlaying: Boolean

    fun prepareTrack(uri: Uri)

    /**
     * Starts playing from [fromMs], repeating the track when [repeat] is set.
     */
    fun play(repeat: Boolean, fromMs: Long)

    /**
     * Plays the range from [fromMs] to [end] over and over.
     */
    fun playRangeInLoop(fromMs: Long, end: Long)

    fun pause()

    fun seekTo(positionMs: Long)

    fun repeat(flag: Boolean)

    fun setSpeed(speed: Float)

    fun setVolume(trackVolume: Float)

    /**
     * Stops playback; with [stop] the prepared track is dropped too.
     */
    fun reset(stop: Boolean = false)

    /**
     * [listener] gets the playback position in milliseconds while playing.
     */
    fun setPositionUpdateListener(listener: (Long) -> Unit)

    fun removePositionUpdateListener()

    fun release()
}
