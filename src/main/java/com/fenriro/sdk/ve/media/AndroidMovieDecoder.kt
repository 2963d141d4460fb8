package com.fenriro.sdk.ve.media

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.util.Log
import java.io.IOException

/**
 * Video decoder on Android's MediaExtractor and MediaCodec. With a [DecoderOutputSurface] the
 * frames are rendered to its surface one at a time (the surface's lock is taken per frame and the
 * frame is awaited); with a [DecoderOutputBuffer] each decoded buffer goes to its listener, which
 * gives it back with [releaseBuffer].
 */
class AndroidMovieDecoder(
    context: Context,
    sourceUri: Uri,
    private val output: DecoderOutputConfig,
    private val formatListener: VideoDecoder.FormatListener,
) : VideoDecoder {

    private val extractor = MediaExtractor()
    private val codec: MediaCodec
    private val trackFormat: MediaFormat
    private val decodeParams: DecodeParams

    @Volatile
    private var isStopRequested = false

    @Volatile
    private var pendingSeekUs = NO_SEEK

    private var isInputDone = false
    private var isReleased = false

    init {
        extractor.setDataSource(context, sourceUri, null)
        val trackIndex = (0 until extractor.trackCount).firstOrNull { index ->
            extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME).orEmpty().startsWith(VIDEO_MIME_PREFIX)
        } ?: run {
            extractor.release()
            throw IOException("No video track in $sourceUri")
        }
        extractor.selectTrack(trackIndex)
        trackFormat = extractor.getTrackFormat(trackIndex)
        val durationUs = if (trackFormat.containsKey(MediaFormat.KEY_DURATION)) {
            trackFormat.getLong(MediaFormat.KEY_DURATION)
        } else {
            0L
        }
        val rotation = if (trackFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            trackFormat.getInteger(MediaFormat.KEY_ROTATION)
        } else {
            0
        }
        formatListener.onMetaReceived(LongRange(extractor.sampleTime.coerceAtLeast(0L), durationUs), rotation)

        val drawParams = formatListener.requestDrawParams()
        decodeParams = DecodeParams(trackFormat, drawParams.drawParams, drawParams.drawSize)
        formatListener.onVideoFormatLoaded(decodeParams)

        val mime = requireNotNull(trackFormat.getString(MediaFormat.KEY_MIME))
        codec = MediaCodec.createDecoderByType(mime)
        val surface = (output as? DecoderOutputSurface)?.surface
        codec.configure(trackFormat, surface, null, 0)
        codec.start()
    }

    override fun seekTo(positionUs: Long) {
        pendingSeekUs = positionUs
    }

    override fun requestStop() {
        isStopRequested = true
    }

    override fun releaseBuffer(index: Int) {
        if (isReleased) return
        try {
            codec.releaseOutputBuffer(index, false)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Buffer $index given back after a flush", e)
        }
    }

    override fun play(): MediaDecoder.PlayResult {
        isStopRequested = false
        val info = MediaCodec.BufferInfo()
        return try {
            while (!isStopRequested) {
                applyPendingSeek()
                if (!isInputDone) queueInput()
                val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                when {
                    index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        decodeParams.loadMediaFormat(codec.outputFormat)
                        formatListener.onVideoFormatLoaded(decodeParams)
                    }

                    index >= 0 -> {
                        val isEndOfStream = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                        if (info.size > 0 || !isEndOfStream) deliver(index, info) else codec.releaseOutputBuffer(index, false)
                        if (isEndOfStream) return MediaDecoder.PlayResult.FINISHED
                    }
                }
            }
            MediaDecoder.PlayResult.FINISHED
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            MediaDecoder.PlayResult.FINISHED
        } catch (e: RuntimeException) {
            Log.w(TAG, "Video decoding failed", e)
            MediaDecoder.PlayResult.ERROR
        }
    }

    private fun applyPendingSeek() {
        val seekUs = pendingSeekUs
        if (seekUs == NO_SEEK) return
        pendingSeekUs = NO_SEEK
        extractor.seekTo(seekUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        codec.flush()
        isInputDone = false
        formatListener.onSeekPerformed(seekUs)
    }

    private fun queueInput() {
        val index = codec.dequeueInputBuffer(TIMEOUT_US)
        if (index < 0) return
        val buffer = requireNotNull(codec.getInputBuffer(index))
        val size = extractor.readSampleData(buffer, 0)
        if (size < 0) {
            codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            isInputDone = true
        } else {
            codec.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
            extractor.advance()
        }
    }

    private fun deliver(index: Int, info: MediaCodec.BufferInfo) {
        when (output) {
            is DecoderOutputSurface -> {
                // One frame at a time on the surface: the previous one must have been drawn.
                output.lock.lock()
                output.timestampRetriever.latestFrameTimestampUs = info.presentationTimeUs
                codec.releaseOutputBuffer(index, true)
                output.lock.awaitFrameReceive()
            }

            is DecoderOutputBuffer -> {
                val buffer = requireNotNull(codec.getOutputBuffer(index))
                buffer.position(info.offset)
                buffer.limit(info.offset + info.size)
                output.callback.onVideoBufferDecoded(decodeParams, index, buffer, info.presentationTimeUs, info.flags)
            }
        }
    }

    override fun clear() {
        if (isReleased) return
        isReleased = true
        try {
            codec.stop()
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Codec already stopped", e)
        }
        codec.release()
        extractor.release()
    }

    companion object {
        private const val TAG = "AndroidMovieDecoder"
        private const val VIDEO_MIME_PREFIX = "video/"
        private const val TIMEOUT_US = 10_000L
        private const val NO_SEEK = -1L

        /** The platform decoder rendering to the surface of [output]. */
        @JvmStatic
        fun getVideoDecoder(
            context: Context,
            sourceUri: Uri,
            output: DecoderOutputSurface,
            formatListener: VideoDecoder.FormatListener,
        ): VideoDecoder = AndroidMovieDecoder(context, sourceUri, output, formatListener)
    }
}
