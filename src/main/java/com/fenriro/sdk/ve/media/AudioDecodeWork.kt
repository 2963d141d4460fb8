/*
 * Decodes a whole audio range synchronously. decode opens a MediaExtractor, selects the first
 * track whose MIME starts with "audio/", seeks near the start, and hands the track to decodeTrack.
 * decodeTrack feeds compressed samples until the file ends or a sample lies past endUs, drains the
 * output on every pass, and keeps only buffers whose timestamps fall in the range, storing them as
 * shorts. The result carries the sample rate and channels of the codec's latest output format.
 * REDUCED and NORMALIZED results then go through convert, a linear resampler and channel mixer.
 * The extractor and the codec are released in finally blocks, including when an exception is
 * thrown.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.RecordingParams
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Decodes the audio track of a file at once into 16-bit PCM, for waveforms and for trimming.
 */
object AudioDecodeWork {

    enum class Mode {
        /** The source's own sample rate and channels. */
        ORIGINAL,

        /** Mono at [REDUCED_SAMPLE_RATE]: enough for drawing a waveform. */
        REDUCED,

        /** The recording format of the SDK (RecordingParams), ready to be mixed and encoded. */
        NORMALIZED
    }

    /** Interleaved 16-bit samples. */
    class Result(val sampleRate: Int, val channels: Int, val shortsArray: ShortArray) {
        /** The samples as little-endian bytes. */
        val byteBuffer: ByteBuffer
            get() = ByteBuffer.allocateDirect(shortsArray.size * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
                // The short view writes through to the byte buffer in its little-endian order.
                // Each read of this property allocates a new direct buffer of size * 2 bytes.
                asShortBuffer().put(shortsArray)
                rewind()
            }
    }

    private const val REDUCED_SAMPLE_RATE = 4000
    /**
     * Both dequeue calls wait at most 10 ms, so one loop pass cannot block for long on either
     * side.
     */
    private const val TIMEOUT_US = 10_000L

    /**
     * Decodes the audio between [start] and [end] (seconds; all of it when null). Null when the
     * file has no audio track.
     */
    @JvmStatic
    @JvmOverloads
    @Throws(IOException::class)
    fun decode(
        context: Context,
        uri: Uri,
        mode: Mode = Mode.ORIGINAL,
        start: Rational? = null,
        end: Rational? = null,
    ): Result? {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(context, uri, null)
            // The first audio track is used. A file without one returns null before any codec is
            // created.
            val track = (0 until extractor.trackCount).firstOrNull { index ->
                extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME).orEmpty().startsWith("audio/")
            } ?: return null
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            // Rational seconds become microseconds, truncated: 3/2 s gives 1_500_000 µs. A null
            // end means Long.MAX_VALUE, which is no limit.
            val startUs = start?.let { (it.toDouble() * 1_000_000).toLong() } ?: 0L
            val endUs = end?.let { (it.toDouble() * 1_000_000).toLong() } ?: Long.MAX_VALUE
            // The sync sample may lie before startUs. Samples between it and startUs are decoded,
            // but their output is dropped by the range check in decodeTrack.
            if (startUs > 0) extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            val decoded = decodeTrack(extractor, format, startUs, endUs)
            return when (mode) {
                Mode.ORIGINAL -> decoded
                Mode.REDUCED -> convert(decoded, REDUCED_SAMPLE_RATE, 1)
                Mode.NORMALIZED -> convert(decoded, RecordingParams.getAudioSampleRate(), RecordingParams.getChannelCount())
            }
        } finally {
            extractor.release()
        }
    }

    private fun decodeTrack(extractor: MediaExtractor, format: MediaFormat, startUs: Long, endUs: Long): Result {
        val codec = MediaCodec.createDecoderByType(requireNotNull(format.getString(MediaFormat.KEY_MIME)))
        // These start from the track format and are replaced when the codec reports its output
        // format. The encoding is taken as 16-bit unless the output format names another.
        var sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        var encoding = AudioFormat.ENCODING_PCM_16BIT
        val samples = ShortArrayBuilder()
        try {
            codec.configure(format, null, null, 0)
            codec.start()
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            while (true) {
                if (!inputDone) {
                    val index = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (index >= 0) {
                        val size = extractor.readSampleData(requireNotNull(codec.getInputBuffer(index)), 0)
                        // Input ends at the end of the file (negative size) or at the first sample
                        // past endUs. That sample is read but not queued; an empty buffer flagged
                        // end-of-stream is queued in its place.
                        if (size < 0 || extractor.sampleTime > endUs) {
                            codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                // Output is drained on every pass, also while input is still being fed, so input
                // and output advance together.
                val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                // Negative indices other than a format change, such as a try-again timeout, just
                // loop.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    val outputFormat = codec.outputFormat
                    sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    channels = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    if (outputFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                        encoding = outputFormat.getInteger(MediaFormat.KEY_PCM_ENCODING)
                    }
                } else if (index >= 0) {
                    // The check uses the buffer's first timestamp, inclusive at both ends. With
                    // startUs 1_000_000, a buffer stamped 990_000 is dropped whole even though
                    // part of it lies after the start.
                    if (info.presentationTimeUs in startUs..endUs && info.size > 0) {
                        // MediaCodec writes PCM in native byte order, so the view takes that order
                        // before shorts or floats are read.
                        val buffer = requireNotNull(codec.getOutputBuffer(index)).order(ByteOrder.nativeOrder())
                        buffer.position(info.offset)
                        buffer.limit(info.offset + info.size)
                        samples.addPcm(buffer, encoding)
                    }
                    codec.releaseOutputBuffer(index, false)
                    // The loop ends only on the output end-of-stream flag, after that buffer has
                    // been returned.
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
        } finally {
            codec.release()
        }
        return Result(sampleRate, channels, samples.toArray())
    }

    /** Linear resampling and channel mixing (down to mono by averaging, up by repeating). */
    private fun convert(source: Result, sampleRate: Int, channels: Int): Result {
        // Frames are samples divided by channels. The coerce prevents a division by zero when
        // channels is 0.
        val inFrames = source.shortsArray.size / source.channels.coerceAtLeast(1)
        if (inFrames == 0) return Result(sampleRate, channels, ShortArray(0))
        // The long multiply avoids Int overflow. Example: 88200 frames at 44100 Hz become 88200 *
        // 4000 / 44100 = 8000 frames at 4000 Hz.
        val outFrames = (inFrames.toLong() * sampleRate / source.sampleRate).toInt()
        val out = ShortArray(outFrames * channels)
        for (frame in 0 until outFrames) {
            // This is the source position in frames: output frame 1 at 4000 Hz from 44100 Hz is
            // 11.025, which gives first 11, second 12 and fraction 0.025.
            val position = frame.toDouble() * source.sampleRate / sampleRate
            val first = position.toInt().coerceAtMost(inFrames - 1)
            // At the last source frame, second equals first, so the value holds flat instead of
            // reading past the end.
            val second = (first + 1).coerceAtMost(inFrames - 1)
            val fraction = position - first
            for (channel in 0 until channels) {
                // Mixing to mono averages every source channel. For other channel counts, each
                // output channel reads the source channel of the same index, capped at the last
                // one, so mono becomes stereo by repeating it.
                val value = if (channels == 1 && source.channels > 1) {
                    (0 until source.channels).sumOf { c ->
                        interpolate(source, first, second, c, fraction)
                    } / source.channels
                } else {
                    interpolate(source, first, second, channel.coerceAtMost(source.channels - 1), fraction)
                }
                // toInt truncates toward zero, and the clamp keeps the result within the 16-bit
                // range before narrowing.
                out[frame * channels + channel] = value.toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
            }
        }
        return Result(sampleRate, channels, out)
    }

    private fun interpolate(source: Result, first: Int, second: Int, channel: Int, fraction: Double): Double {
        val a = source.shortsArray[first * source.channels + channel]
        val b = source.shortsArray[second * source.channels + channel]
        // For example a = 100, b = 200, fraction 0.25 gives 125.
        return a + (b - a) * fraction
    }

    private class ShortArrayBuilder {
        /**
         * Capacity starts at 65536 shorts and doubles whenever it is full.
         */
        private var data = ShortArray(1 shl 16)
        private var size = 0

        fun addPcm(buffer: ByteBuffer, encoding: Int) {
            if (encoding == AudioFormat.ENCODING_PCM_FLOAT) {
                val floats = buffer.asFloatBuffer()
                // Float samples are clamped to [-1, 1] and scaled by 32767, so -1 maps to -32767.
                while (floats.hasRemaining()) add((floats.get().coerceIn(-1f, 1f) * Short.MAX_VALUE).toInt().toShort())
            } else {
                // Any encoding other than float is read as 16-bit shorts.
                val shorts = buffer.asShortBuffer()
                while (shorts.hasRemaining()) add(shorts.get())
            }
        }

        private fun add(value: Short) {
            if (size == data.size) data = data.copyOf(size * 2)
            data[size++] = value
        }

        /**
         * Returns a copy trimmed to the used length.
         */
        fun toArray(): ShortArray = data.copyOf(size)
    }
}
