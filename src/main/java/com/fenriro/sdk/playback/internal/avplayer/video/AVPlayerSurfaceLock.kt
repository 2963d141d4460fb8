/*
 * Coordinates decoder surface output: a one-permit semaphore gives lock/unlock mutual exclusion,
 * and a two-party barrier makes awaitFrameReceive block until onFrameReceived arrives, then resets
 * the barrier for the next frame.
 */
package com.fenriro.sdk.playback.internal.avplayer.video

import com.fenriro.sdk.ve.media.DecoderOutputSurface
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.Semaphore

class AVPlayerSurfaceLock : DecoderOutputSurface.SurfaceOutputLock {
    private val semaphore = Semaphore(1)
    private val cyclicBarrier = CyclicBarrier(2)
    override fun awaitFrameReceive() {
        cyclicBarrier.await()
        cyclicBarrier.reset()
    }
    override fun lock() {
        semaphore.acquire()
    }
    override fun onFrameReceived() {
        cyclicBarrier.await()
    }
    override fun unlock() {
        semaphore.release()
    }
}
