/*
 * Picks a decoder by the kind of output asked for: surface output goes to AndroidMovieDecoder,
 * while buffer output goes to FFmpegVideoDecoder, which gets only the buffer config's callback.
 */
package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.ve.media.AndroidMovieDecoder
import com.fenriro.sdk.ve.media.DecoderOutputBuffer
import com.fenriro.sdk.ve.media.DecoderOutputConfig
import com.fenriro.sdk.ve.media.DecoderOutputSurface
import com.fenriro.sdk.ve.media.FFmpegVideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoderFactory

internal object DefaultVideoDecoderFactory : VideoDecoderFactory {

    override fun getVideoDecoder(
        context: Context,
        sourceUri: Uri,
        output: DecoderOutputConfig,
        formatListener: VideoDecoder.FormatListener
    ): VideoDecoder = when (output) {
        is DecoderOutputSurface -> AndroidMovieDecoder.getVideoDecoder(
            context,
            sourceUri,
            output,
            formatListener
        )
        is DecoderOutputBuffer -> FFmpegVideoDecoder(
            context = context,
            uri = sourceUri,
            callback = output.callback,
            formatListener = formatListener
        )
    }

    private const val TAG = "VideoDecoderFactory"
}
