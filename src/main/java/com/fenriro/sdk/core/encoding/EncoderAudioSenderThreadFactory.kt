/*
 * Runs one thread that takes PCM chunks from a blocking queue, feeds them to an AudioSourcesMixer
 * and passes each mixed block to the encoder with a microsecond timestamp. Pushed sources reach
 * the queue through the sender; each microphone source gets its own MicReader thread that queues
 * chunks under that source's id. Stopping is ordered: requestStop halts the readers, the main loop
 * drains the queue, the readers are joined, leftover chunks are mixed, and an empty buffer per
 * source plus a flush empties the mixer. Whatever happens, the encoder is stopped and then the
 * listener is told.
 */
package com.fenriro.sdk.core.encoding

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.audiofx.AcousticEchoCanceler
import android.os.ParcelUuid
import android.util.Log
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.AudioSourcesMixer
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Audio thread for recordings whose sound comes from [AudioEncodeSourceParams]: samples pushed
 * through the sender and, for [AudioEncodeSourceParams.Mic], read from the microphone. All
 * sources are mixed at full volume and encoded in time order.
 */
class EncoderAudioSenderThreadFactory(
    private val sources: List<AudioEncodeSourceParams>
) : AudioEncoderThreadFactory {

    /**
     * The thread is started before it is returned, so the sender can be used at once.
     */
    override fun startAndGet(
        encoder: AudioEncoderThread.Encoder,
        listener: AudioEncoderThread.EncoderListener
    ): AudioEncoderThread = AudioSenderThread(sources, encoder, listener).also { it.start() }

    private class AudioSenderThread(
        private val sources: List<AudioEncodeSourceParams>,
        private val encoder: AudioEncoderThread.Encoder,
        private val listener: AudioEncoderThread.EncoderListener
    ) : Thread("AudioSenderThread"), AudioEncoderThread {

        /**
         * Unbounded queue shared by the sender's callers and the mic readers; only this thread
         * takes from it.
         */
        private val queue = LinkedBlockingQueue<Pair<ParcelUuid, AudioSamplesHolder>>()

        @Volatile
        private var stopRequested = false

        /**
         * Readers are built here but started only when run begins.
         */
        private val micReaders = sources.filterIsInstance<AudioEncodeSourceParams.Mic>().map { MicReader(it) }

        /**
         * Every source is mixed at volume 1; each mixed holder is released once the encoder has
         * consumed its buffer.
         */
        private val mixer = AudioSourcesMixer(
            sources.map { AudioSourcesMixer.Source(uuid = it.id, volume = 1f) }
        ) { mixed ->
            encoder.processBuffer(mixed.buffer, CoreTimeUtils.second2micro(mixed.timestampSec.toDouble()))
            mixed.release()
        }

        /**
         * Callers on any thread only enqueue; mixing happens on this thread.
         */
        override val sender: AudioDataSender = AudioDataSender { sourceId, data ->
            queue.put(sourceId to data)
        }

        override fun requestStop() {
            stopRequested = true
            // A reader finishes its current read before it sees the flag and exits.
            micReaders.forEach { it.requestStop() }
        }

        override fun run() {
            micReaders.forEach { it.start() }
            try {
                // After a stop request the loop keeps going until the queue is empty, so no pushed
                // audio is dropped.
                while (!stopRequested || queue.isNotEmpty()) {
                    // The timed poll lets the loop recheck stopRequested every 10 ms even when
                    // nothing arrives.
                    val next = queue.poll(POLL_TIMEOUT_MS, TimeUnit.MILLISECONDS) ?: continue
                    mixer.addSamples(next.first, next.second)
                }
                // Joining first means no reader can add to the queue during the final drain below.
                micReaders.forEach { it.join() }
                // Samples the microphones queued while stopping.
                while (queue.isNotEmpty()) {
                    val next = queue.poll()
                    mixer.addSamples(next.first, next.second)
                }
                // A zero-length holder ends each source, so the mixer writes out what it holds.
                sources.forEach { source ->
                    mixer.addSamples(source.id, ByteBuffer.allocate(0), mixer.currentTimestampSec)
                }
                mixer.flush()
            } catch (e: InterruptedException) {
                Log.w(TAG, "Audio sending interrupted", e)
            } finally {
                // Samples held by the mixer are released before the encoder is ended; the listener
                // is called last so the muxer sees a finished stream.
                mixer.releaseSamples()
                encoder.stopEncoding()
                listener.onAudioEncodingFinished()
            }
        }

        /**
         * Reads the microphone in the recording format and queues the samples under the source's
         * id, stamped with System.nanoTime() like the video frames.
         */
        private inner class MicReader(private val params: AudioEncodeSourceParams.Mic) : Thread("MicReader") {

            @Volatile
            private var running = true

            fun requestStop() {
                running = false
            }

            @SuppressLint("MissingPermission")
            override fun run() {
                // Stereo only when the recording format has exactly two channels; any other count
                // is read as mono.
                val channelMask = if (RecordingParams.channelCount == 2) {
                    AudioFormat.CHANNEL_IN_STEREO
                } else {
                    AudioFormat.CHANNEL_IN_MONO
                }
                val minSize = AudioRecord.getMinBufferSize(
                    RecordingParams.audioSampleRate, channelMask, RecordingParams.audioFormatEncoding
                )
                // The chunk is at least 4096 bytes and rounded down to whole samples, e.g. with
                // 4-byte samples and a minimum of 5002, it becomes 5000.
                val chunkSize = maxOf(minSize, MIN_CHUNK_SIZE).let { it - it % RecordingParams.audioSampleSize }
                val record = try {
                    // The recorder buffer holds two chunks, so one can fill while the other is
                    // read.
                    AudioRecord(
                        params.settings.audioSource,
                        RecordingParams.audioSampleRate,
                        channelMask,
                        RecordingParams.audioFormatEncoding,
                        chunkSize * 2
                    )
                } catch (e: Exception) {
                    Log.e(TAG, "Cannot open the microphone", e)
                    // If the microphone cannot be opened, this source simply produces no samples.
                    return
                }
                // Echo cancelling is used only when asked for and the device offers it; a null
                // result from create leaves it off.
                val echoCanceler = if (params.settings.echoCanceler && AcousticEchoCanceler.isAvailable()) {
                    AcousticEchoCanceler.create(record.audioSessionId)?.apply { enabled = true }
                } else null
                try {
                    record.startRecording()
                    while (running) {
                        val chunk = ByteBuffer.allocateDirect(chunkSize).order(ByteOrder.nativeOrder())
                        val read = record.read(chunk, chunkSize)
                        // A zero read is retried; a negative error code ends this reader.
                        if (read <= 0) {
                            if (read < 0) {
                                Log.w(TAG, "Microphone read error $read")
                                break
                            }
                            continue
                        }
                        chunk.limit(read)
                        // The chunk ends now, so it started its own duration earlier.
                        val startNs = System.nanoTime() - RecordingParams.audioBufferPosition2TimeNanoSec(read)
                        queue.put(
                            params.id to SimpleAudioSamplesHolder(
                                Rational(startNs, TimeUnit.SECONDS.toNanos(1)),
                                chunk
                            )
                        )
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Microphone recording failed", e)
                } finally {
                    echoCanceler?.release()
                    try {
                        // stop can throw when startRecording never succeeded; release still runs.
                        record.stop()
                    } catch (e: IllegalStateException) {
                        Log.w(TAG, "Microphone was not recording", e)
                    }
                    record.release()
                }
            }
        }
    }

    private companion object {
        private const val TAG = "AudioSenderThread"
        private const val POLL_TIMEOUT_MS = 10L

        /**
         * Bytes read from the microphone at once: 4096 bytes are about 23 ms.
         */
        private const val MIN_CHUNK_SIZE = 4096
    }
}
