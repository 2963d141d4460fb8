package com.fenriro.sdk.playback.internal.avplayer.sync

import com.fenriro.sdk.playback.PlayerState

/** The video side of [AVPlayerSync]; all times are on MonotonicClock, in µs. */
internal interface AVVideoPlayerSync : AVPlayerSync {

    /** True when a frame due at [mediaMonoUs] is too late to be drawn. */
    fun shouldSkipVideoFrame(mediaMonoUs: Long): Boolean

    fun onVideoFrameSkipped()

    /** Returns when the frame due at [mediaMonoUs] is to be drawn. */
    fun onVideoFrameProcessed(mediaMonoUs: Long): Long

    fun setVideoState(state: PlayerState)

    /**
     * The frame at [positionMs] (on the source) of window [currentWindowIndex] is about to be
     * drawn. Returns the µs by which the video clock must move to stay with the audio.
     */
    fun onVideoFrameDrawPending(currentWindowIndex: Int, positionMs: Long): Long

    fun onVideoFrameDrawProcessed()

    /** The video position is unknown until the next drawn frame (seek, new ranges). */
    fun resetVideo()

    fun onRestarted()
}
