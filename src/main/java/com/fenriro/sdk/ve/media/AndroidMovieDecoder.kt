/*
 * Decodes the video track of one source with a platform MediaCodec and sends each frame to the
 * configured output. Setup runs in a fixed order: the track's duration and rotation (0 when
 * absent) go to the format listener, the listener supplies draw params, and then the codec is
 * created for the track's MIME type, configured with the output surface if there is one, and
 * started. The single DecodeParams object built here is updated in place on every output format
 * change. Each output buffer that reaches onOutputBuffer is either rendered to the surface under
 * its lock or narrowed and handed to the buffer callback. clear stops the codec and releases the
 * codec and then the extractor, once.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import android.net.Uri
import android.util.Log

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
) : AndroidMediaDecoder(context, sourceUri, "video", null, TAG), VideoDecoder {

    override val codec: MediaCodec
    private val decodeParams: DecodeParams

    init {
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
        // The range starts at the extractor's current sample time, raised to 0 because sampleTime
        // is -1 when no sample is available. It ends at the track duration, or at 0 when the
        // format has no duration.
        formatListener.onMetaReceived(LongRange(extractor.sampleTime.coerceAtLeast(0L), durationUs), rotation)

        val drawParams = formatListener.requestDrawParams()
        // The listener and the buffer callback always receive this same instance;
        // onOutputFormatChanged reloads it rather than replacing it.
        decodeParams = DecodeParams(trackFormat, drawParams.drawParams, drawParams.drawSize)
        formatListener.onVideoFormatLoaded(decodeParams)

        val mime = requireNotNull(trackFormat.getString(MediaFormat.KEY_MIME))
        codec = MediaCodec.createDecoderByType(mime)
        // With a buffer output the surface is null, so decoded frames stay in codec buffers that
        // are read through getOutputBuffer in deliver.
        val surface = (output as? DecoderOutputSurface)?.surface
        codec.configure(trackFormat, surface, null, 0)
        codec.start()
    }

    override fun releaseBuffer(index: Int) {
        // After clear the codec is released, so a buffer returned late is ignored.
        if (isReleased) return
        try {
            codec.releaseOutputBuffer(index, false)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Buffer $index given back after a flush", e)
        }
    }

    override fun onOutputFormatChanged(format: MediaFormat) {
        decodeParams.loadMediaFormat(format)
        formatListener.onVideoFormatLoaded(decodeParams)
    }

    override fun onOutputBuffer(index: Int, info: MediaCodec.BufferInfo): MediaDecoder.PlayResult? {
        val isEndOfStream = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
        // An end-of-stream buffer that carries data is still delivered. An empty one is only
        // returned to the codec, with no render. An empty buffer without the end flag is still
        // delivered.
        if (info.size > 0 || !isEndOfStream) deliver(index, info) else codec.releaseOutputBuffer(index, false)
        // Null tells the caller to keep decoding; FINISHED comes only with the end-of-stream flag.
        return if (isEndOfStream) MediaDecoder.PlayResult.FINISHED else null
    }

    override fun onSeekPerformed(seekUs: Long) {
        formatListener.onSeekPerformed(seekUs)
    }

    private fun deliver(index: Int, info: MediaCodec.BufferInfo) {
        when (output) {
            is DecoderOutputSurface -> {
                // One frame at a time on the surface: the previous one must have been drawn.
                output.lock.lock()
                // The timestamp is stored before the render call, so that whoever receives the
                // frame can read its presentation time.
                output.timestampRetriever.latestFrameTimestampUs = info.presentationTimeUs
                // Passing true renders the buffer to the surface the codec was configured with and
                // returns the buffer to the codec.
                codec.releaseOutputBuffer(index, true)
                output.lock.awaitFrameReceive()
            }

            is DecoderOutputBuffer -> {
                val buffer = requireNotNull(codec.getOutputBuffer(index))
                // Position and limit narrow the view to the valid bytes, for example offset 0 and
                // size 4096 give [0, 4096). The codec owns the buffer until releaseBuffer(index)
                // is called.
                buffer.position(info.offset)
                buffer.limit(info.offset + info.size)
                output.callback.onVideoBufferDecoded(decodeParams, index, buffer, info.presentationTimeUs, info.flags)
            }
        }
    }

    override fun clear() {
        if (isReleased) return
        // The flag is set before stop, so a second clear or a later releaseBuffer returns early.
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
