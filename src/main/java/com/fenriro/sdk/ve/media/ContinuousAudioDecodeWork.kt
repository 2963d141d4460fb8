/*
 * Decodes several music tracks in parallel, trims each one to its source window, and mixes them
 * into one PCM stream delivered through onNewData. The constructor builds one AudioDecodeWorker
 * per track, seeks it to the track's source start, and spreads the workers over a few threads.
 * decode() starts those threads and then, on the calling thread, drains a shared queue into the
 * mixer until every thread has exited. Worker callbacks run onNewFrameReceived, which cuts and
 * re-timestamps frames, optionally passes them through a per-track formatter, and enqueues them.
 * requestStop may be called from another thread; it makes decode() discard pending mixer output
 * instead of flushing it.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.AudioSourcesMixer
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.processing.AudioDecodeWorker
import com.fenriro.sdk.ve.processing.AudioFrameParams
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

internal class ContinuousAudioDecodeWork(
    context: Context,
    audios: List<MusicEffect>,
    private val onNewData: (AudioSamplesHolder) -> Unit,
    private val audioFormatters: Map<ParcelUuid, TrackAudioFormatter> = emptyMap()
) {
    /**
     * Written by requestStop, possibly from another thread, and read by the decode loop and the
     * mixer callback, so it is volatile.
     */
    @Volatile
    var isStopRequested: Boolean = false
        private set

    /**
     * Разименование трека на таймлайне в байты в PCM формате
     */
    private val timeToPosMultiplier: Rational
    /**
     * Per-thread worker lists built in init; each list is used by one thread and shrinks as its
     * workers finish.
     */
    private val workerChunks: List<MutableList<AudioDecodeWorker>>
    private val allWorkers: Map<ParcelUuid, AudioDecodeWorker>

    /**
     * Places each track at its timeline start (milliseconds turned into seconds) with its duration
     * and volume; mixed output goes to processSamples.
     */
    private val mixer = AudioSourcesMixer(
        sources = audios.map {
            AudioSourcesMixer.Source(
                uuid = it.uuid,
                startSec = Rational(it.startOnTimelineMs, 1000),
                durationSec = Rational(it.effectDurationMs, 1000),
                volume = it.volume
            )
        },
        onNewData = ::processSamples
    )

    /**
     * Формат выходных данных
     */
    private val outputFormat = AudioDecoder.Format(
        RecordingParams.audioFormatEncoding,
        RecordingParams.channelCount,
        RecordingParams.audioSampleRate
    )

    /**
     * Размер метки наложения звуков.
     */
    private val sampleSize = TimeUtils.getBytesPerSample(outputFormat.format)

    /**
     * Unbounded hand-off from the decoding threads to the thread running decode(), so put never
     * blocks a worker.
     */
    private val queue = LinkedBlockingQueue<AudioFrameParams>(Int.MAX_VALUE)

    /**
     * Source window per track in seconds, from startOnSourceMs to that plus the normal-speed
     * duration. adjustedStartSec begins equal to startSec and is moved when a leading frame is
     * trimmed; later timestamps are measured from it.
     */
    private val audioParams = audios.associate {
        val start = Rational(it.startOnSourceMs, 1000)
        val adjustedStart = start
        val end = Rational(it.startOnSourceMs + it.normalSpeedEffectDurationMs, 1000)
        it.uuid to SingleAudioParams(start, end, adjustedStart)
    }.toMutableMap()

    /**
     * Runs on a worker thread for each decoded frame. Frames are cut to the track's window and
     * given timestamps relative to adjustedStartSec, then either enqueued or, when fully cut away,
     * released.
     */
    private fun onNewFrameReceived(packet: AudioFrameParams) {
        val uuid = packet.uuid
        val timestampSec = packet.data.timestampSec
        val audioParams = audioParams.getValue(uuid)
        val startSec = audioParams.startSec
        val adjustedStart = audioParams.adjustedStartSec
        val endSec = audioParams.endSec
        val inputBuffer = packet.data.buffer
        val durationSec = Rational(packet.data.buffer.limit().toLong(), timeToPosMultiplier.num)

        val newSampleHolder: AudioSamplesHolder? = if (inputBuffer.capacity() != 0) {
            // Frame begins before the window: the leading bytes are dropped, rounded down to whole
            // sample frames. Example at 176400 B/s with 4-byte frames: start 1.0 s and timestamp
            // 0.99 s give 1764 bytes dropped, and the new adjusted start is 1.0 - 0.01 + 0.01 =
            // 1.0 s, so the kept part gets timestamp zero.
            if (timestampSec < startSec) {
                val skipTimes = startSec - timestampSec
                val droppedBytes = (skipTimes * timeToPosMultiplier).intValue()
                val alignedDroppedBytes = droppedBytes - (droppedBytes % (sampleSize * outputFormat.channelCount))
                if (alignedDroppedBytes < inputBuffer.limit()) {
                    val newAdjusterStart = adjustedStart - skipTimes + Rational(alignedDroppedBytes.toLong(), timeToPosMultiplier.num)
                    this.audioParams[uuid] = audioParams.copy(adjustedStartSec = newAdjusterStart)
                    inputBuffer.position(alignedDroppedBytes)
                    packet.data.createCopy(
                        timestampSec = Rational(),
                        slicedBuffer = inputBuffer.slice()
                    )
                } else {
                    // All bytes lie before the window, so nothing is kept.
                    null
                }
            } else if ((timestampSec + durationSec) < endSec) {
                val alignedTimestampSec = (timestampSec - adjustedStart)
                packet.data.createCopy(
                    timestampSec = alignedTimestampSec,
                    slicedBuffer = inputBuffer
                )
            } else {
                // Frame reaches the window end. This worker is asked to stop, and the overshoot is
                // cut from the buffer's limit, rounded down to whole sample frames.
                allWorkers.getValue(uuid).requestStop()
                val remainderTimeSec = (timestampSec + durationSec) - endSec
                val remainderBytes = (remainderTimeSec * timeToPosMultiplier).intValue()
                val alignedRemainderBytes = remainderBytes - (remainderBytes % (sampleSize * outputFormat.channelCount))
                if (alignedRemainderBytes < inputBuffer.limit()) {
                    inputBuffer.limit(inputBuffer.limit() - alignedRemainderBytes)
                    packet.data.createCopy(
                        timestampSec = (timestampSec - adjustedStart),
                        slicedBuffer = inputBuffer
                    )
                } else {
                    null
                }
            }
        } else {
            // end of file signal, pipe it through
            packet.data.createCopy(
                timestampSec = (timestampSec - adjustedStart),
                slicedBuffer = inputBuffer
            )
        }
        // A per-track formatter, if present, buffers the samples and its ready output is queued;
        // otherwise the holder is queued as is. Frames that are cut away entirely are released
        // here.
        if (newSampleHolder != null) {
            audioFormatters[uuid]?.let {
                it.addSamples(newSampleHolder)
                flushSamples(it, uuid)
            } ?: queue.put(AudioFrameParams(uuid, newSampleHolder))
        } else {
            packet.data.release()
        }
    }

    private fun flushSamples(
        formatter: TrackAudioFormatter,
        uuid: ParcelUuid
    ) {
        formatter.flush().forEach {
            queue.put(AudioFrameParams(uuid, it))
        }
    }

    /**
     * Mixer callback; after requestStop, mixed samples are released instead of delivered.
     */
    private fun processSamples(samples: AudioSamplesHolder) {
        if (!isStopRequested) {
            onNewData(samples)
        } else {
            samples.release()
        }
    }

    fun decode() {
        // run workers concurrently and wait until all have finished
        val workerThreads = workerChunks.map { chunk ->
            thread {
                // Each pass calls decode() once on every remaining worker, draining its formatter
                // first. A worker leaves the list once decode no longer returns PAUSED and its
                // formatter, if any, is finished.
                while (chunk.isNotEmpty()) {
                    chunk.removeAll { worker ->
                        val formatter = audioFormatters[worker.uuid]
                        if (formatter != null) {
                            flushSamples(formatter, worker.uuid)
                        }
                        val isFormatterFinished = formatter?.isFinished ?: true
                        worker.decode() != MediaDecoder.PlayResult.PAUSED && isFormatterFinished
                    }
                }
            }
        }
        // process samples in one thread and free mixer resources
        while (true) {
            // Checked before polling: once all threads have exited nothing more can be queued, so
            // an empty poll then means every packet has been mixed.
            val allWorkersDone = !workerThreads.any { it.isAlive }
            val packet = queue.poll()
            if (packet != null) {
                mixer.addSamples(packet.uuid, packet.data)
            } else if (allWorkersDone) {
                // A normal end flushes the mixer's remaining output, while after a stop request
                // its buffered samples are released instead. Workers and formatters are released
                // only here, after all threads have ended.
                if (!isStopRequested) {
                    mixer.flush()
                } else {
                    mixer.releaseSamples()
                }
                allWorkers.values.forEach {
                    it.release()
                }
                audioFormatters.values.forEach {
                    it.release()
                }
                return
            }

        }
    }

    /**
     * Workers stop after their current decode step. The decode loop still drains the queue, but
     * processSamples discards the output.
     */
    fun requestStop() {
        isStopRequested = true
        allWorkers.values.forEach { it.requestStop() }
    }

    companion object {
        private const val MIN_THREADS_COUNT = 2
    }

    /**
     * Runs after all property initializers above, so outputFormat and sampleSize are ready.
     * Workers are ordered by timeline start before being dealt round-robin to threads.
     */
    init {
        timeToPosMultiplier = Rational(outputFormat.sampleRate.toLong() * outputFormat.channelCount * sampleSize)
        val allWorkers = audios.sortedBy {
            it.startOnTimelineMs
        }.map {
            AudioDecodeWorker(
                context = context,
                uuid = it.uuid,
                sourceUri = it.playUri,
                outputFormat = outputFormat,
                decodersProvider = AudioDecodeWorkDecodersProvider.DEFAULT,
                onFrameAvailable = ::onNewFrameReceived
            ).apply {
                seekTo(Rational(it.startOnSourceMs, 1000))
            }
        }
        this.allWorkers = allWorkers.associateBy { it.uuid }

        // Leaves two cores free but uses at least two threads and no more than one thread per
        // worker. Example: 4 cores and 5 workers give 2 threads; 5/2 = 2 with remainder 1, so
        // chunk 0 gets workers 0, 2, 4 and chunk 1 gets 1, 3.
        val threadCount = (Runtime.getRuntime().availableProcessors() - 2)
            .coerceAtLeast(MIN_THREADS_COUNT)
            .coerceAtMost(allWorkers.size)
        val samplesChunkSize = allWorkers.size / threadCount
        val remainingSamples = allWorkers.size % threadCount

        workerChunks = (0 until threadCount).map { index ->
            val chunkSize = samplesChunkSize + (remainingSamples >= (index + 1)).intValue()
            (0 until chunkSize).map { i ->
                allWorkers[i * threadCount + index]
            }.toMutableList()
        }
    }
}
