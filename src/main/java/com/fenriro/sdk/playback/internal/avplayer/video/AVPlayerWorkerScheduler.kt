/*
 * Runs each video decoder worker's decode loop on a fixed thread pool and raises the OS thread
 * priority of whichever worker the player currently uses. Scheduling first records a worker id
 * with tid -1; the pool thread then stores its real tid and picks its priority from
 * prioritizedWorkerId. Later decoder changes and finished workers adjust priority through that
 * stored tid. release clears the bookkeeping and shuts the pool down.
 */
package com.fenriro.sdk.playback.internal.avplayer.video

import android.os.Process
import com.fenriro.sdk.ve.processing.VideoDecoderWorker
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

internal class AVPlayerWorkerScheduler(parallelWorkerCount: Int) {
    /**
     * One thread beyond parallelWorkerCount, so a count of 2 gives a pool of 3.
     */
    private val threadPool = Executors.newFixedThreadPool(parallelWorkerCount + 1)
    private val submitted = ConcurrentHashMap<Int, Int>()
    private val prioritizedWorkerId = AtomicInteger(-1)

    fun getSubmittedIds(): Set<Int> {
        return submitted.keys.toSet()
    }

    fun onCurrentDecoderChanged(currentPlayerWorkerId: Int) {
        increasePriorityFor(currentPlayerWorkerId)
    }

    fun onWorkerFinished(worker: VideoDecoderWorker) {
        if (prioritizedWorkerId.get() == worker.id) {
            prioritizedWorkerId.set(-1)
        }
        decreasePriorityFor(worker.id)
        submitted.remove(worker.id)
    }

    fun release() {
        submitted.clear()
        threadPool.shutdown()
    }

    fun scheduleIfNeeded(currentPlayerWorkerId: Int, worker: VideoDecoderWorker) {
        if (!submitted.keys.contains(worker.id)) {
            submitted[worker.id] = -1 // Mark as submitted until the worker thread reports its tid
            prioritizedWorkerId.set(currentPlayerWorkerId)

            threadPool.submit {
                Thread.currentThread().name = "$THREAD_NAME${worker.id}"
                // Publishing the tid lets increasePriorityFor and decreasePriorityFor, called from
                // other threads, retarget this thread later.
                submitted[worker.id] = Process.myTid()
                Process.setThreadPriority(
                    if (worker.id == prioritizedWorkerId.get()) {
                        THREAD_PRIORITY_VIDEO
                    } else {
                        Process.THREAD_PRIORITY_DEFAULT
                    }
                )

                worker.decode()
            }
        }
    }

    private fun decreasePriorityFor(workerId: Int) {
        submitted[workerId]?.let { tid ->
            if (tid != -1) Process.setThreadPriority(tid, Process.THREAD_PRIORITY_DEFAULT)
        }
    }

    private fun increasePriorityFor(workerId: Int) {
        // Set before the tid check so a worker whose thread has not started yet (tid still -1)
        // still gets the video priority when its thread starts.
        prioritizedWorkerId.set(workerId)
        submitted[workerId]?.let { tid ->
            if (tid != -1) Process.setThreadPriority(tid, THREAD_PRIORITY_VIDEO)
        }
    }

    companion object {
        private const val THREAD_PRIORITY_VIDEO = -15
        private const val THREAD_NAME = "VideoDecoderWorker_thread_"
    }
}
