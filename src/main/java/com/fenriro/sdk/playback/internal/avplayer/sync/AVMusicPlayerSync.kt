package com.fenriro.sdk.playback.internal.avplayer.sync

import com.fenriro.sdk.core.domain.Rational

/** The audio side of [AVPlayerSync]; timestamps are seconds on the whole timeline. */
internal interface AVMusicPlayerSync : AVPlayerSync {

    /**
     * Blocks until the video has drawn a frame and returns its timeline position, where the audio
     * starts. A negative value means the wait was cancelled.
     */
    @Throws(InterruptedException::class)
    fun retrieveNextTimestamp(): Rational

    fun onRetrieveNextTimestampCanceled()

    /** The audio has played up to [timestamp]; [playbackCallback] turns its output on or off. */
    fun onAudioFrameProcessed(timestamp: Rational, playbackCallback: (Boolean) -> Unit)

    fun onAudioFrameProcessedCanceled()

    /** The audio position is unknown until the next played frame (flush). */
    fun resetAudio()
}
