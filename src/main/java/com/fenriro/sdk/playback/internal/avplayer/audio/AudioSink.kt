/*
 * Runs a dedicated thread that takes audio events from a queue in order, writes sample buffers to
 * an AVPlayerAudioOutput and reports each newly played position to the AVMusicPlayerSync. Other
 * threads call write, flush, release and set isPlaying, and the run loop handles the resulting
 * Samples, Flush and Release events one at a time. playingLock and its condition coordinate play
 * state with the writer: when playback is paused and the output reports it is full, handleFrame
 * blocks until isPlaying turns true or a flush cancels the frame. flush first cancels the queued
 * and in-progress work, then queues a Flush event so that the output, sync and timestamps are
 * reset on the sink thread itself.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.avplayer.sync.AVMusicPlayerSync
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class AudioSink(
    private val sync: AVMusicPlayerSync,
    private val audioListener: PlayerAudioFrameListener?,
    private val onBufferReleased: () -> Unit,
    private val audioOutput: AVPlayerAudioOutput,
) : Thread("AVPlayerAudioSink") {

    /**
     * run handles these events strictly in queue order, and Release ends the loop.
     */
    private sealed class Event {
        data class Samples(val holder: AudioSamplesHolder) : Event()
        data class Flush(val latch: CountDownLatch?) : Event()
        object Release : Event()
    }

    private val playingLock = ReentrantLock()
    private val playingStartCondition = playingLock.newCondition()

    /**
     * With capacity Int.MAX_VALUE, put does not wait for space, so write, flush and release only
     * wait on their own work.
     */
    private val eventsQueue = LinkedBlockingQueue<Event>(Int.MAX_VALUE)

    /**
     * Handed to sync with every reported position; the output plays only when sync allows it and
     * isPlaying is also true, and the lock keeps this from interleaving with the isPlaying setter.
     */
    private val syncPlaybackCallback: (Boolean) -> Unit = {
        playingLock.withLock {
            audioOutput.setPlaying(it && isPlaying)
        }
    }

    @Volatile
    var isPlaying: Boolean = false
        set(value) {
            // Acts only on a real change; signalAll wakes a handleFrame that is blocked on a
            // paused, full output.
            playingLock.withLock {
                if (field != value) {
                    field = value
                    audioOutput.setPlaying(value)
                    if (value) {
                        playingStartCondition.signalAll()
                    }
                }
            }
        }

    /**
     * Set by flush on the caller's thread and cleared by handleFlush on the sink thread; while it
     * is true, handleFrame stops writing and notifySync stops reporting.
     */
    @Volatile
    private var isCurrentFrameCanceled: Boolean = false

    @Volatile
    private var firstSamplesTimestampSec: Rational = Rational()

    /**
     * Touched only on the sink thread; it suppresses repeated reports of the same position.
     */
    private var previousPlayedTimestamp = Rational(-1)

    fun flush(latch: CountDownLatch? = null) {
        val events = mutableListOf<Event>()
        eventsQueue.drainTo(events)
        // Drained Flush latches are counted down at once, a Release is put back so the thread
        // still stops, and sample buffers are released unplayed.
        events.forEach { event ->
            // Release buffers of all outdated frames
            when (event) {
                is Event.Flush -> {
                    event.latch?.countDown()
                }
                is Event.Release -> {
                    eventsQueue.put(event)
                }
                is Event.Samples -> {
                    event.holder.release()
                }
            }
        }
        // Cancel first and then signal, so a handleFrame waiting in await wakes, sees the cancel
        // and leaves its write loop.
        isCurrentFrameCanceled = true
        playingLock.withLock {
            playingStartCondition.signalAll()
        }
        sync.onAudioFrameProcessedCanceled()
        eventsQueue.put(Event.Flush(latch))
    }

    // null while the output reports a negative playback position
    val lastPlayedTimestamp: Rational?
        get() = audioOutput.getPlaybackPositionFrames()
            .takeIf { it >= 0 }
            ?.let {
                // Frames divided by the sample rate gives seconds after the first frame; e.g. at
                // 48000 Hz, 24000 frames with a first timestamp of 10 gives 10 + 1/2 = 10.5 s.
                firstSamplesTimestampSec + Rational(it, RecordingParams.getAudioSampleRate().toLong())
            }

    fun release() {
        audioOutput.setPlaying(false)
        flush()
        eventsQueue.put(Event.Release)
        // join waits for run to reach Release, so the output is released only after the thread has
        // stopped writing to it.
        join()
        audioOutput.release()
    }

    /**
     * Runs on the sink thread under playingLock and counts the latch down last, so a waiter sees
     * the listener, sync, output and timestamps already reset.
     */
    private fun handleFlush(latch: CountDownLatch?) = playingLock.withLock {
        audioListener?.flush()
        sync.resetAudio()
        audioOutput.flush()
        firstSamplesTimestampSec = Rational(-1)
        previousPlayedTimestamp = Rational(-1)
        isCurrentFrameCanceled = false
        latch?.countDown()
    }

    private fun handleFrame(holder: AudioSamplesHolder) {
        val buffer = holder.buffer
        // After a flush, the -1 set by handleFlush makes the next frame's timestamp the base for
        // lastPlayedTimestamp.
        if (firstSamplesTimestampSec.num == -1L) {
            firstSamplesTimestampSec = holder.timestampSec
        }
        audioListener?.let { listener ->
            val copy = ByteBuffer.allocateDirect(buffer.remaining()).apply {
                put(buffer)
                rewind()
            }
            buffer.rewind()
            listener.onAudioFrameReceived(
                SimpleAudioSamplesHolder(
                    holder.timestampSec,
                    copy
                )
            )
        }

        // Writes may be partial, so the loop retries until the buffer is drained or canceled;
        // while playing, it retries without waiting.
        while (buffer.hasRemaining() && isCurrentFrameCanceled.not()) {
            audioOutput.write(buffer)
            notifySync()
            // wait for enough frames will be played or flush processed
            if (isPlaying.not() && isCurrentFrameCanceled.not() && audioOutput.getCanWriteMore().not()) {
                playingLock.withLock {
                    while (isPlaying.not() && isCurrentFrameCanceled.not()) {
                        playingStartCondition.await()
                    }
                }
            }
        }

        // Runs even when a flush canceled the frame part-way, so every handled holder is released
        // exactly once here.
        holder.release()
        onBufferReleased()
    }

    private fun notifySync() {
        val timestamp = lastPlayedTimestamp
        // The position is read before the cancel check, and only a non-null position that differs
        // from the last one is passed to sync.
        if (isCurrentFrameCanceled) return
        if (timestamp == previousPlayedTimestamp || timestamp == null) {
            return
        }
        previousPlayedTimestamp = timestamp
        sync.onAudioFrameProcessed(timestamp, syncPlaybackCallback)
    }

    fun write(frame: AudioSamplesHolder) {
        eventsQueue.put(Event.Samples(frame))
    }

    override fun run() {
        do {
            val event = eventsQueue.take()
            when (event) {
                is Event.Flush -> handleFlush(event.latch)
                is Event.Samples -> handleFrame(event.holder)
                is Event.Release -> break
            }
        } while (true)
    }
}
