package com.fenriro.sdk.ve.media

import android.view.Surface
import java.util.concurrent.BrokenBarrierException

/**
 * Variant of [DecoderOutputConfig] with [Surface] as a destination.
 *
 * @param surface video content will be rendered on it
 * @param lock instance of [SurfaceOutputLock] for output error handling
 * @param timestampRetriever instance of [TimestampRetriever] for timestamp retrieving
  */
class DecoderOutputSurface(
    val surface: Surface,
    val lock: SurfaceOutputLock,
    val timestampRetriever: TimestampRetriever
) : DecoderOutputConfig() {
    /**
     * Class for handling output surface frame received events. After last frame received we should terminate
     * codec, but it should be done before [Surface.release], otherwise we will receive fatal error about
     * freed surface (i.e. tries to get texture that belongs to released surface) therefore we should wait
     * some time until we will be notified that surface has got last frame and only after that we can
     * release the decoder
     */
    interface SurfaceOutputLock {
        /**
         * Lock frame received events
         */
        @Throws(InterruptedException::class)
        fun lock()

        /**
         * Unlock frame received events
         */
        fun unlock()

        /**
         * Wait frame until surface will receive this frame.
         */
        @Throws(InterruptedException::class, BrokenBarrierException::class)
        fun awaitFrameReceive()

        /**
         * Callback when surface has received frame
         */
        fun onFrameReceived()
    }

    /**
     * Class for timestamp retrieving. We can`t trust codec timestamp,
     * we already know the first timestamp and can calculate the latest.
     */
    class TimestampRetriever {
        /**
         * Latest frame timestamp. -1 - not initialized.
         */
        @Volatile
        var latestFrameTimestampUs = -1L
    }
}
