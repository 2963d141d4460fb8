package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import java.util.concurrent.CountDownLatch

/**
 * Both provide methods return null when no timestamp is available; onPreviousFramesCleared
 * implementations must count down the latch once clearing is done.
 */
interface PlayerCallback {

    fun onReleased()

    /**
     * Provide last played timestamp
     */
    fun provideLastPlayedTimestamp(): Rational?

    /**
     * Provide next timestamp
     */
    fun provideNextTimestamp(): Rational?

    /**
     * Stops to provide next timestamp
     */
    fun cancelNextTimestampRetrieving()

    /**
     * Passes a new audio frame
     * @param holder - samples of the frame
     */
    fun onNewFrame(holder: AudioSamplesHolder)

    /**
     * Clears previously queued frames.
     * @param latch - which has to be notified when all previous frames cleared
     */
    fun onPreviousFramesCleared(latch: CountDownLatch)

}
