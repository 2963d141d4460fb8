/*
 * STAND-IN for the SDK's FFmpeg-based software video decoder, whose native FFmpeg library cannot
 * be had. It decodes with Android's MediaCodec into buffers, as the FFmpeg decoder would.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri

/**
 * Video decoder handing each decoded frame buffer to [callback]. [threadCount] was the FFmpeg
 * decoding thread count; the platform codec chooses its own threads.
 */
class FFmpegVideoDecoder(
    context: Context,
    uri: Uri,
    threadCount: Int = 1,
    callback: DecoderOutputBuffer.FrameListener,
    formatListener: VideoDecoder.FormatListener,
) : VideoDecoder by AndroidMovieDecoder(context, uri, DecoderOutputBuffer(callback), formatListener)
