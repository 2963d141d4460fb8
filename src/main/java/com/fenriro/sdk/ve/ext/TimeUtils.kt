package com.fenriro.sdk.ve.ext

import android.media.AudioFormat
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.media.RecordingParams
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.roundToLong

/**
 * Time arithmetic of the editor: positions in PCM audio buffers (16-bit samples, as
 * [RecordingParams] records) and durations played at a speed, where speed 2 plays one
 * millisecond of source in half a millisecond.
 */
object TimeUtils {

    private const val PCM_16BIT_BYTES = 2
    private val NANOS_IN_SECOND = CoreTimeUtils.second2nano(1.0)

    /**
     * Bytes of one sample of one channel for an [AudioFormat] encoding, e.g. 2 for
     * [AudioFormat.ENCODING_PCM_16BIT].
     *
     * @throws IllegalArgumentException for an encoding that is not linear PCM
     */
    @JvmStatic
    fun getBytesPerSample(encoding: Int): Int = when (encoding) {
        AudioFormat.ENCODING_PCM_8BIT -> 1
        AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_DEFAULT -> 2
        AudioFormat.ENCODING_PCM_24BIT_PACKED -> 3
        AudioFormat.ENCODING_PCM_32BIT, AudioFormat.ENCODING_PCM_FLOAT -> 4
        else -> throw IllegalArgumentException("Unsupported audio encoding $encoding")
    }

    /**
     * A silent 16-bit PCM buffer long enough for [durationNs] of audio; a partly covered sample
     * counts whole. E.g. 1 s of 44100 Hz stereo is 176400 bytes.
     */
    @JvmStatic
    fun allocateAudioBuffer(durationNs: Long, numChannels: Int, sampleRate: Int): ByteBuffer {
        val samples = (durationNs * sampleRate + NANOS_IN_SECOND - 1) / NANOS_IN_SECOND
        return ByteBuffer.allocateDirect((samples * numChannels * PCM_16BIT_BYTES).toInt())
            .order(ByteOrder.nativeOrder())
    }

    /**
     * [allocateAudioBuffer] in the recording format of [RecordingParams].
     */
    @JvmStatic
    fun allocateUsualAudioBuffer(durationNs: Long): ByteBuffer =
        allocateAudioBuffer(durationNs, RecordingParams.channelCount, RecordingParams.audioSampleRate)

    /**
     * Byte position of the sample at [timeSec] in a 16-bit PCM buffer, e.g. 0.5 s of 44100 Hz
     * stereo is 88200.
     */
    @JvmStatic
    fun audioTimeSec2BufferPosition(timeSec: Double, numChannels: Int, sampleRate: Int): Int =
        ((timeSec * sampleRate).toLong() * numChannels * PCM_16BIT_BYTES).toInt()

    /**
     * Byte position of [timeNanoSec] in a buffer of the recording format of [RecordingParams],
     * rounded down to a whole number of blocks of [blockSize] bytes, e.g. 10 ms (1764 bytes) with
     * blocks of 1024 bytes is 1024.
     */
    @JvmStatic
    fun audioTimeNanoSec2BufferPositionBlocked(timeNanoSec: Long, blockSize: Int): Int {
        val samples = timeNanoSec * RecordingParams.audioSampleRate / NANOS_IN_SECOND
        val position = samples * RecordingParams.audioSampleSize
        return (position / blockSize * blockSize).toInt()
    }

    /**
     * Play time in ns of [milli] ms of source at [speed], e.g. 1 ms at speed 2 is 500000 ns.
     */
    @JvmStatic
    fun milli2nanoWithSpeed(milli: Long, speed: Float): Long =
        (CoreTimeUtils.milli2nano(milli) / speed.toDouble()).roundToLong()

    /**
     * Play time in ns of [timeNs] ns of source at [speed].
     */
    @JvmStatic
    fun getCorrectedTime(timeNs: Int, speed: Float): Long = (timeNs / speed.toDouble()).roundToLong()
}
