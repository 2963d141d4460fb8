/*
 * Feeds one track's PCM buffers into a native filter graph and gets the converted chunks back
 * through a JNI callback. addSamples, flush and clear forward to native calls on the handle made
 * at construction, and each returned integer code is mapped to a ConvertResult. Each converted
 * chunk is wrapped in a reference-counted OutputSamples and handed to frameListener. The native
 * buffer slot is returned only when the last reference is released. lastProcessedTimestamp is the
 * end time of the latest chunk; it is volatile so that other threads see the callback's latest
 * write.
 */
package com.fenriro.sdk.ve.media

import android.os.ParcelUuid

import androidx.annotation.Keep

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.processing.AudioFrameParams

import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger

/**
 * Formats audio samples of a single track with a native filter graph.
 */
internal class SingleAudioFormatter(
    val uuid: ParcelUuid,
    private val inFormat: AudioDecoder.Format = AudioDecoder.Format.DEFAULT,
    filterGraph: String,
    waitForNewBuffers: Boolean = false,
    bufferQueue: BufferQueue,
    private val frameListener: (AudioFrameParams) -> Unit
) {

    /**
     * Written only by the native callback as the chunk timestamp plus the chunk duration; Kotlin
     * callers can only read it.
     */
    @Volatile
    var lastProcessedTimestamp = Rational()
        private set

    /**
     * Bytes in one sample frame across all channels; for example, two channels at 2 bytes per
     * sample give 4 bytes.
     */
    private val sizePerSample: Int = inFormat.channelCount * TimeUtils.getBytesPerSample(inFormat.format)

    /**
     * Passed to nativeInit; the native side calls onAudioBufferConverted once per converted chunk,
     * naming the buffer slot by dataIndex.
     */
    private val nativeCallback = object : NativeListener {
        @Suppress("unused", "KotlinJniMissingFunction") // Used by JNI
        override fun onAudioBufferConverted(
            dataIndex: Int,
            data: ByteBuffer,
            num: Long,
            den: Long,
            sampleCount: Int
        ) {
            (data.rewind() as ByteBuffer).limit(sampleCount * sizePerSample)
            // After the rewind, the limit covers exactly sampleCount frames; for example, 1024
            // frames of 4 bytes give a limit of 4096.
            val samples = OutputSamples(Rational(num, den), data, dataIndex)
            // Chunk duration in seconds: bytes / (sample rate * bytes per sample frame)
            val expectedChunkDuration = Rational(data.limit().toLong(), inFormat.sampleRate.toLong() * sizePerSample)
            // For example, 4096 bytes at 44100 Hz with 4-byte frames adds 4096/176400 s, about 23
            // ms, to the chunk timestamp.
            lastProcessedTimestamp = samples.timestampSec + expectedChunkDuration
            // The listener receives the single initial reference, and the native slot is returned
            // only after that reference and every copy are released.
            frameListener(AudioFrameParams(uuid, samples))
        }
    }

    /**
     * Property initializers run in order, so nativeCallback already exists when nativeInit
     * receives it.
     */
    private val nativeHandle = nativeInit(
        format = inFormat,
        graph = filterGraph,
        waitForNewBuffers = waitForNewBuffers,
        callback = nativeCallback,
        queueHandle = bufferQueue.nativeHandle,
    )

    /**
     * Kept from shrinking so native code can still find the interface and its method by name.
     */
    @Keep
    private interface NativeListener {
        fun onAudioBufferConverted(dataIndex: Int, data: ByteBuffer, num: Long, den: Long, sampleCount: Int)
    }

    /**
     * Only whole frames of the remaining bytes are sent; for example, 4098 bytes at 4 bytes per
     * frame gives 1024 frames, and the trailing 2 bytes are not counted.
     */
    fun addSamples(data: AudioSamplesHolder?): ConvertResult {
        return if (data != null && data.buffer.capacity() > 0) {
            ConvertResult.from(
                nativeAdd(
                    handle = nativeHandle,
                    inSamples = data.buffer,
                    offset = data.buffer.position(),
                    sampleCount = data.buffer.remaining() / sizePerSample,
                    ptsNum = data.timestampSec.num,
                    ptsDen = data.timestampSec.den
                )
            )
        } else {
            // Null or zero-capacity input still calls nativeAdd, with no buffer, zero samples and
            // a 0/1 timestamp, so the result code still comes from the native side.
            ConvertResult.from(
                nativeAdd(
                    handle = nativeHandle,
                    inSamples = null,
                    offset = 0,
                    sampleCount = 0,
                    ptsNum = 0,
                    ptsDen = 1
                )
            )
        }
    }

    fun clear() {
        nativeClear(nativeHandle)
    }

    fun flush(): ConvertResult {
        return ConvertResult.from(nativeFlush(nativeHandle))
    }

    private external fun nativeClear(handle: Long)

    private external fun nativeInit(
        format: AudioDecoder.Format,
        graph: String,
        waitForNewBuffers: Boolean,
        callback: NativeListener,
        queueHandle: Long
    ): Long

    private external fun nativeAdd(
        handle: Long,
        inSamples: ByteBuffer?,
        offset: Int,
        sampleCount: Int,
        ptsNum: Long,
        ptsDen: Long
    ): Int

    private external fun nativeReleaseBuffer(handle: Long, bufferIndex: Int)

    private external fun nativeFlush(handle: Long): Int

    private inner class OutputSamples(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer,
        private val dataIndex: Int,
        private val refCount: AtomicInteger = AtomicInteger(1)
    ) : AudioSamplesHolder {

        /**
         * Copies keep the same dataIndex and share the same refCount object, so every copy counts
         * toward one native release.
         */
        override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): OutputSamples {
            return OutputSamples(timestampSec, buffer, dataIndex, refCount)
        }

        /**
         * The shared count goes up before the interface default makes the new reference.
         */
        override fun createNewReference(): AudioSamplesHolder {
            refCount.incrementAndGet()
            return super.createNewReference()
        }

        /**
         * The count starts at 1, so a holder plus one createNewReference needs two releases before
         * the slot goes back.
         */
        override fun release() {
            if (refCount.decrementAndGet() == 0) {
                nativeReleaseBuffer(nativeHandle, dataIndex)
            }
        }
    }

    enum class ConvertResult {
        SUCCESS, RETRY_LATER, FAILED, FINISHED;

        companion object {
            /**
             * An unknown code throws IllegalArgumentException, which then propagates out of
             * addSamples and flush.
             */
            fun from(code: Int): ConvertResult {
                return when (code) {
                    CODE_SUCCESS -> {
                        SUCCESS
                    }
                    CODE_FAILED -> {
                        FAILED
                    }
                    CODE_RETRY_LATER -> {
                        RETRY_LATER
                    }
                    CODE_FINISH -> {
                        FINISHED
                    }
                    else -> {
                        throw IllegalArgumentException("Not supported type")
                    }
                }
            }
        }
    }

    /**
     * Integer codes returned by nativeAdd and nativeFlush and translated by ConvertResult.from.
     */
    companion object {
        private const val CODE_FINISH = 0
        private const val CODE_SUCCESS = 1
        private const val CODE_FAILED = 2
        private const val CODE_RETRY_LATER = 3

        /**
         * Runs when the class is initialized, so the library is loaded before any instance calls
         * nativeInit.
         */
        init {
            System.loadLibrary("native-ve-sdk")
        }
    }
}
