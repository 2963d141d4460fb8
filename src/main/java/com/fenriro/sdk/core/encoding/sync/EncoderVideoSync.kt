package com.fenriro.sdk.core.encoding.sync

import java.util.concurrent.TimeUnit

/**
 * Paces a producer that renders faster than the video encoder: the producer marks each frame with
 * [setEncodingStarted] and calls [waitForEncodingReady] before the next one; the muxer reports each
 * encoded frame with [onFrameEncoded]. A wait ends when few enough frames are in flight, or after a
 * timeout, so an encoder that holds frames back cannot block the producer for good.
 */
open class EncoderVideoSync {

    protected val lock = Object()

    private var pendingFrames = 0

    open fun setEncodingStarted() {
        synchronized(lock) {
            pendingFrames++
        }
    }

    /**
     * Called by the muxer for every frame the encoder has written out.
     */
    fun onFrameEncoded() {
        synchronized(lock) {
            if (pendingFrames > 0) pendingFrames--
            lock.notifyAll()
        }
    }

    /**
     * Blocks until the next frame may be rendered.
     */
    fun waitForEncodingReady() {
        val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(MAX_WAIT_MS)
        synchronized(lock) {
            while (!isReady()) {
                val leftMs = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime())
                if (leftMs <= 0) break
                lock.wait(leftMs)
            }
        }
    }

    /**
     * Checked while holding the lock.
     */
    protected open fun isReady(): Boolean = pendingFrames < MAX_PENDING_FRAMES

    /**
     * Wakes waiters after subclasses changed the readiness state.
     */
    protected fun notifyStateChanged() {
        synchronized(lock) {
            lock.notifyAll()
        }
    }

    private companion object {
        private const val MAX_PENDING_FRAMES = 2
        private const val MAX_WAIT_MS = 500L
    }
}
