/*
 * Drives audio decoding for one source Uri and passes decoded buffers to onFrameAvailable as
 * AudioFrameParams tagged with uuid. Of the decoders from decodersProvider, only the first is
 * played, seeked and asked to release buffers, while every decoder gets stop and clear requests.
 * Buffers arrive through frameListener and are wrapped in ref-counted FrameData, which returns its
 * decoder buffer once the last reference is released. decode() is polled to advance decoding and
 * sends an empty-buffer frame when the result changes to a non-paused state.
 */
package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.media.AudioDecodeWorkDecodersProvider
import com.fenriro.sdk.ve.media.AudioDecoder
import com.fenriro.sdk.ve.media.BufferQueue.Callback
import com.fenriro.sdk.ve.media.MediaDecoder.PlayResult
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

internal class AudioDecodeWorker(
    context: Context,
    val uuid: ParcelUuid,
    val sourceUri: Uri,
    outputFormat: AudioDecoder.Format,
    decodersProvider: AudioDecodeWorkDecodersProvider,
    private val onFrameAvailable: (AudioFrameParams) -> Unit
) {
    /**
     * Bytes in one sample value of the output format, used to size each delivered buffer.
     */
    private val sampleSize: Int = TimeUtils.getBytesPerSample(outputFormat.format)

    @Volatile
    var isStopRequested = false
        private set

    @Volatile
    private var lastDecodeResult: PlayResult? = null

    @Volatile
    private var bufferQueueCallback: Callback? = null

    @Volatile
    var availableBuffers: Int = 0
        private set

    @Volatile
    private var latestFramePtsSec: Rational = Rational()

    private fun getCurrentDecoder(): AudioDecoder {
        return decoders.first()
    }

    private fun decodeInternal(): PlayResult {
        return when {
            isStopRequested || lastDecodeResult == PlayResult.FINISHED -> PlayResult.FINISHED
            else -> getCurrentDecoder().play()
        }
    }

    fun decode(): PlayResult {
        val newResult = decodeInternal()
        // An empty frame stamped at the end of the last delivered buffer marks a change of state,
        // for example the first result after construction or after a seek, or reaching FINISHED;
        // repeated equal results and PAUSED send nothing.
        if (newResult != lastDecodeResult && newResult != PlayResult.PAUSED) {
            val frameParams = AudioFrameParams(
                uuid = uuid,
                data = SimpleAudioSamplesHolder(
                    timestampSec = latestFramePtsSec,
                    buffer = ByteBuffer.allocate(0)
                )
            )
            onFrameAvailable(frameParams)
        }
        lastDecodeResult = newResult

        return newResult
    }

    fun markAsFinished() {
        // Because FINISHED is set here, the next decode() short-circuits to FINISHED and sends no
        // end marker, since the result is unchanged.
        lastDecodeResult = PlayResult.FINISHED
        decoders.forEach(AudioDecoder::requestStop)
    }

    fun requestStop() {
        // The guard means decoders are asked to stop only on the first call.
        if (!isStopRequested) {
            isStopRequested = true
            decoders.forEach(AudioDecoder::requestStop)
        }
    }

    fun release() {
        isStopRequested = true
        decoders.forEach(AudioDecoder::clear)
    }

    fun releaseBuffer(dataIndex: Int) {
        getCurrentDecoder().releaseBuffer(dataIndex)
    }

    fun setBufferQueueStatusCallback(bufferQueueCallback: Callback?) {
        this.bufferQueueCallback = bufferQueueCallback
    }

    fun seekTo(frameSec: Rational) {
        lastDecodeResult = null
        // Converts Rational seconds to microseconds, e.g. 3/2 s becomes 1500000 µs. Resetting
        // lastDecodeResult above lets decoding resume after FINISHED and makes the next result
        // send a marker.
        val ptsUs = (frameSec.toDouble() * TimeUnit.SECONDS.toMicros(1L)).toLong()
        getCurrentDecoder().seekTo(ptsUs)
    }

    private val frameListener = object : AudioDecoder.FrameListener {
        override fun onAudioBufferDecoded(
            format: AudioDecoder.Format,
            dataIndex: Int,
            buffer: ByteBuffer,
            presentationTimeSec: Rational,
            numSamples: Int
        ) {
            // Empty buffers, and buffers that arrive after a stop, go straight back to the decoder
            // and are never delivered.
            if (numSamples == 0 || isStopRequested) {
                getCurrentDecoder().releaseBuffer(dataIndex)
            } else {
                buffer.rewind()
                // The limit is samples × channels × bytes per sample, e.g. 1024 samples, 2
                // channels and 2 bytes give 4096 bytes.
                buffer.limit(numSamples * format.channelCount * sampleSize)
                // End time of this buffer, e.g. 1024 samples at 48000 Hz add 1024/48000 s;
                // decode() uses it to stamp its marker frames.
                latestFramePtsSec = presentationTimeSec + Rational(
                    num = numSamples.toLong(),
                    den =  format.sampleRate.toLong()
                )
                val frameData = FrameData(
                    timestampSec = presentationTimeSec,
                    buffer = buffer,
                    dataIndex = dataIndex
                )
                onFrameAvailable(
                    AudioFrameParams(
                        uuid = uuid,
                        data = frameData
                    )
                )
            }
        }

        override fun onBufferQueueStatusUpdated(availableBuffers: Int) {
            // Stores the latest count and forwards it to any callback set through
            // setBufferQueueStatusCallback.
            this@AudioDecodeWorker.availableBuffers = availableBuffers
            bufferQueueCallback?.onBufferQueueStatusUpdated(availableBuffers)
        }

    }

    /**
     * Must stay below frameListener, because property initializers run in declaration order and
     * frameListener has to exist when it is passed to provide.
     */
    private val decoders: List<AudioDecoder> = decodersProvider.provide(context, sourceUri, null, frameListener, outputFormat, false)

    /**
     * Holds the decoder buffer at dataIndex until every reference is released; the counter starts
     * at one for the holder that frameListener delivers.
     */
    inner class FrameData(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer,
        private val dataIndex: Int,
        private val refCount: AtomicInteger = AtomicInteger(1)
    ) : AudioSamplesHolder {

        override fun release() {
            if (refCount.decrementAndGet() == 0) {
                releaseBuffer(dataIndex)
            }
        }

        // The copy shares the counter without incrementing it, so it stands for an existing
        // reference rather than adding one.
        override fun createCopy(
            timestampSec: Rational,
            buffer: ByteBuffer
        ): FrameData {
            return FrameData(
                timestampSec = timestampSec,
                buffer = buffer,
                dataIndex = dataIndex,
                refCount = refCount
            )
        }

        override fun createNewReference(): AudioSamplesHolder {
            // Each new reference adds one, e.g. one createNewReference followed by two release
            // calls takes the count from 2 to 0 and frees the buffer.
            refCount.incrementAndGet()
            return super.createNewReference()
        }
    }
}
