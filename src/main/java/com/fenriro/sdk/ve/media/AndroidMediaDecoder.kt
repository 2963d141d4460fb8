package com.fenriro.sdk.ve.media

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.util.Log
import java.io.IOException

/**
 * A decoder of the first [kind] ("audio", "video") track of a file on Android's MediaExtractor and
 * MediaCodec: [play] applies a pending seek, feeds the codec with samples and hands each output
 * buffer to the subclass, until the end of the stream, a stop request or an error.
 *
 * @param startUs where the first [play] starts, as after a seek; null for the start of the file
 * @param tag the log tag of the decoder
 */
abstract class AndroidMediaDecoder(
    context: Context,
    sourceUri: Uri,
    private val kind: String,
    startUs: Long?,
    private val tag: String,
) : MediaDecoder {

    protected val extractor = MediaExtractor()

    /** The format of the selected track. */
    protected val trackFormat: MediaFormat

    /** Made by the subclass once the track is selected. */
    protected abstract val codec: MediaCodec

    @Volatile
    protected var isStopRequested = false

    @Volatile
    private var pendingSeekUs = startUs ?: NO_SEEK

    private var isInputDone = false
    protected var isReleased = false

    init {
        extractor.setDataSource(context, sourceUri, null)
        val trackIndex = (0 until extractor.trackCount).firstOrNull { index ->
            extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME).orEmpty().startsWith("$kind/")
        } ?: run {
            extractor.release()
            throw IOException("No $kind track in $sourceUri")
        }
        extractor.selectTrack(trackIndex)
        trackFormat = extractor.getTrackFormat(trackIndex)
    }

    override fun seekTo(positionUs: Long) {
        pendingSeekUs = positionUs
    }

    override fun requestStop() {
        isStopRequested = true
    }

    override fun play(): MediaDecoder.PlayResult {
        isStopRequested = false
        val info = MediaCodec.BufferInfo()
        return try {
            while (!isStopRequested) {
                applyPendingSeek()
                if (!isOutputFree()) return MediaDecoder.PlayResult.PAUSED
                if (!isInputDone) queueInput()
                val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    onOutputFormatChanged(codec.outputFormat)
                } else if (index >= 0) {
                    onOutputBuffer(index, info)?.let { return it }
                }
            }
            MediaDecoder.PlayResult.FINISHED
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            MediaDecoder.PlayResult.FINISHED
        } catch (e: RuntimeException) {
            Log.w(tag, "${kind.replaceFirstChar { it.uppercase() }} decoding failed", e)
            MediaDecoder.PlayResult.ERROR
        }
    }

    /** Before each step of [play]: false when the output has no room, and [play] pauses. */
    protected open fun isOutputFree(): Boolean = true

    /** After a seek to [seekUs]: the codec is flushed and the extractor is at the sync frame. */
    protected abstract fun onSeekPerformed(seekUs: Long)

    protected abstract fun onOutputFormatChanged(format: MediaFormat)

    /**
     * Takes the decoded output buffer [index] and gives it back to the codec (now or later);
     * returns the result [play] ends with, or null to decode on.
     */
    protected abstract fun onOutputBuffer(index: Int, info: MediaCodec.BufferInfo): MediaDecoder.PlayResult?

    private fun applyPendingSeek() {
        val seekUs = pendingSeekUs
        if (seekUs == NO_SEEK) return
        pendingSeekUs = NO_SEEK
        extractor.seekTo(seekUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        codec.flush()
        isInputDone = false
        onSeekPerformed(seekUs)
    }

    private fun queueInput() {
        val index = codec.dequeueInputBuffer(TIMEOUT_US)
        if (index < 0) return
        val size = extractor.readSampleData(requireNotNull(codec.getInputBuffer(index)), 0)
        if (size < 0) {
            codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            isInputDone = true
        } else {
            codec.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
            extractor.advance()
        }
    }

    private companion object {
        const val TIMEOUT_US = 10_000L
        const val NO_SEEK = -1L
    }
}
