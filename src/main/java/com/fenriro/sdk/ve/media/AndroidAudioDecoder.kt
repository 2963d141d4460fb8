/*
 * Decodes the first audio track of a file into PCM in a chosen output format and hands it out
 * through a fixed pool of reusable buffers. The base class's play loop feeds the codec and passes
 * each output chunk to onOutputBuffer, which converts the whole chunk into one pending byte array.
 * deliverPending then splits that array across free queue buffers and reports each piece to the
 * listener with its start time and frame count. The listener returns each buffer through
 * releaseBuffer. When no buffer is free, play pauses, and a later play resumes delivery at
 * pendingOffset.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaFormat
import android.net.Uri
import com.fenriro.sdk.core.domain.Rational
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Audio decoder on Android's MediaExtractor and MediaCodec. Each decoded chunk is converted to the
 * output format (channels mixed or repeated, linear resampling, 16-bit or float) and put into a
 * buffer of its own [BufferQueue] for the listener.
 */
class AndroidAudioDecoder(
    context: Context,
    sourceUri: Uri,
    private val playRangeUs: LongRange?,
    private val listener: AudioDecoder.FrameListener,
    private val outputFormat: AudioDecoder.Format,
    private val waitForNewBuffers: Boolean,
) : AndroidMediaDecoder(context, sourceUri, "audio", playRangeUs?.first, TAG), AudioDecoder {

    override val codec: MediaCodec
    /**
     * Each of the BUFFER_COUNT buffers holds BUFFER_FRAMES output frames, e.g. 4096 stereo 16-bit
     * frames take 16384 bytes.
     */
    private val queue = BufferQueue(BUFFER_COUNT, BUFFER_FRAMES * frameBytes(outputFormat))
    private var inputRate: Int
    private var inputChannels: Int
    /**
     * Treated as 16-bit unless the codec's output format names another encoding.
     */
    private var inputEncoding = AudioFormat.ENCODING_PCM_16BIT

    /** Converted samples not yet handed over (no free buffer), with their time. */
    private var pending: ByteArray? = null
    private var pendingOffset = 0
    private var pendingTimeUs = 0L

    init {
        // The superclass init has already run, so trackFormat holds the selected audio track's
        // format here.
        inputRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        inputChannels = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        codec = MediaCodec.createDecoderByType(requireNotNull(trackFormat.getString(MediaFormat.KEY_MIME)))
        codec.configure(trackFormat, null, null, 0)
        codec.start()
        queue.addCallback(listener)
    }

    override fun releaseBuffer(index: Int) {
        queue.release(index)
    }

    /**
     * play calls this before each decoding step, so earlier samples are handed out before the
     * codec produces more.
     */
    override fun isOutputFree(): Boolean = deliverPending()

    override fun onOutputFormatChanged(format: MediaFormat) {
        inputRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        inputChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        // When the key is absent, the previous encoding is kept.
        if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
            inputEncoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING)
        }
    }

    override fun onOutputBuffer(index: Int, info: MediaCodec.BufferInfo): MediaDecoder.PlayResult? {
        val isEnd = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
        // A chunk is dropped only if it starts after playRangeUs.last; a chunk starting before
        // that point is kept whole even if it runs past it.
        val pastEnd = playRangeUs != null && info.presentationTimeUs > playRangeUs.last
        if (info.size > 0 && !pastEnd) {
            val buffer = requireNotNull(codec.getOutputBuffer(index)).order(ByteOrder.nativeOrder())
            buffer.position(info.offset)
            buffer.limit(info.offset + info.size)
            // pending is always empty here, because play dequeues output only after isOutputFree
            // has delivered every earlier sample.
            pending = convert(buffer)
            pendingOffset = 0
            pendingTimeUs = info.presentationTimeUs
        }
        codec.releaseOutputBuffer(index, false)
        if (isEnd || pastEnd) {
            // Remaining samples go out before the decoder reports FINISHED; without a free buffer
            // it returns PAUSED, and the next play delivers the rest.
            return if (deliverPending()) MediaDecoder.PlayResult.FINISHED else MediaDecoder.PlayResult.PAUSED
        }
        return null
    }

    override fun onSeekPerformed(seekUs: Long) {
        // Drops samples decoded before the seek so they are not delivered with stale times.
        pending = null
    }

    /** Hands the pending samples over buffer by buffer; false when a buffer is missing. */
    private fun deliverPending(): Boolean {
        val data = pending ?: return true
        val frameBytes = frameBytes(outputFormat)
        while (pendingOffset < data.size) {
            var slot = queue.acquire()
            // With waitForNewBuffers set, polls every WAIT_MS until a buffer frees up or a stop is
            // requested; otherwise gives up at once.
            while (slot == null && waitForNewBuffers && !isStopRequested) {
                Thread.sleep(WAIT_MS)
                slot = queue.acquire()
            }
            if (slot == null) return false
            val (index, buffer) = slot
            val length = minOf(buffer.capacity(), data.size - pendingOffset)
            buffer.clear()
            buffer.put(data, pendingOffset, length)
            buffer.flip()
            val framesBefore = pendingOffset / frameBytes
            // The start time is exact: the chunk time plus the frames already handed out, e.g. a
            // chunk at 2 s gives its second 4096-frame piece at 48000 Hz a start of 2 + 4096/48000
            // s.
            val timeSec = Rational(pendingTimeUs, MICROS) +
                Rational(framesBefore.toLong(), outputFormat.sampleRate.toLong())
            pendingOffset += length
            listener.onAudioBufferDecoded(outputFormat, index, buffer, timeSec, length / frameBytes)
        }
        // Cleared only after every piece is delivered; an early return keeps pendingOffset so the
        // next call continues from there.
        pending = null
        return true
    }

    private fun convert(buffer: ByteBuffer): ByteArray {
        val channels = inputChannels.coerceAtLeast(1)
        val inSamples = if (inputEncoding == AudioFormat.ENCODING_PCM_FLOAT) {
            val floats = buffer.asFloatBuffer()
            FloatArray(floats.remaining()) { floats.get() }
        } else {
            val shorts = buffer.asShortBuffer()
            // Any encoding other than float is read as signed 16-bit and scaled to the range
            // -1..1.
            FloatArray(shorts.remaining()) { shorts.get() / 32768f }
        }
        val inFrames = inSamples.size / channels
        // Rounded down, so 1024 input frames resampled from 44100 to 48000 Hz give 1114 output
        // frames; an empty chunk gives none.
        val outFrames = (inFrames.toLong() * outputFormat.sampleRate / inputRate).toInt()
        val isFloat = outputFormat.format == AudioFormat.ENCODING_PCM_FLOAT
        val out = ByteBuffer.allocate(outFrames * frameBytes(outputFormat)).order(ByteOrder.nativeOrder())
        for (frame in 0 until outFrames) {
            // Interpolates linearly between the two nearest input frames; both indices are clamped
            // to the chunk's last frame, so each chunk is resampled by itself.
            val position = frame.toDouble() * inputRate / outputFormat.sampleRate
            val first = position.toInt().coerceAtMost(inFrames - 1)
            val second = (first + 1).coerceAtMost(inFrames - 1)
            val fraction = (position - first).toFloat()
            for (channel in 0 until outputFormat.channelCount) {
                // Mono output averages all input channels; otherwise output channel c reads input
                // channel c, or the last input channel when the output has more channels, so mono
                // input fills both stereo channels.
                val value = if (outputFormat.channelCount == 1 && channels > 1) {
                    (0 until channels).map { c -> sample(inSamples, channels, first, second, c, fraction) }.average().toFloat()
                } else {
                    sample(inSamples, channels, first, second, channel.coerceAtMost(channels - 1), fraction)
                }.coerceIn(-1f, 1f)
                if (isFloat) out.putFloat(value) else out.putShort((value * Short.MAX_VALUE).toInt().toShort())
            }
        }
        return out.array()
    }

    private fun sample(samples: FloatArray, channels: Int, first: Int, second: Int, channel: Int, fraction: Float): Float {
        val a = samples[first * channels + channel]
        val b = samples[second * channels + channel]
        return a + (b - a) * fraction
    }

    override fun clear() {
        if (isReleased) return
        // Makes repeated calls do nothing.
        isReleased = true
        queue.removeCallback(listener)
        codec.release()
        extractor.release()
        // Buffers still held by consumers keep the pool alive.
        if (queue.availableBuffers == BUFFER_COUNT) queue.destroy()
    }

    private companion object {
        const val TAG = "AndroidAudioDecoder"
        const val BUFFER_COUNT = 8
        const val BUFFER_FRAMES = 4096
        const val WAIT_MS = 2L
        const val MICROS = 1_000_000L

        /**
         * Four bytes per sample for float output and two otherwise, times the channel count.
         */
        fun frameBytes(format: AudioDecoder.Format): Int =
            format.channelCount * if (format.format == AudioFormat.ENCODING_PCM_FLOAT) 4 else 2
    }
}
