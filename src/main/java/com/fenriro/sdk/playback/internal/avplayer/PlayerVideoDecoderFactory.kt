/*
 * Chooses a video decoder by the kind of output requested. Surface output goes through
 * AndroidMovieDecoder, and buffer output goes to FFmpegVideoDecoder with the output's callback.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.ve.media.AndroidMovieDecoder
import com.fenriro.sdk.ve.media.DecoderOutputBuffer
import com.fenriro.sdk.ve.media.DecoderOutputConfig
import com.fenriro.sdk.ve.media.DecoderOutputSurface
import com.fenriro.sdk.ve.media.FFmpegVideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoderFactory

object PlayerVideoDecoderFactory : VideoDecoderFactory {

    /**
     * The when compiles without an else, so DecoderOutputConfig has only these two direct
     * subtypes. Adding another subtype forces a branch here.
     */
    override fun getVideoDecoder(
        context: Context,
        sourceUri: Uri,
        output: DecoderOutputConfig,
        formatListener: VideoDecoder.FormatListener,
    ): VideoDecoder = when (output) {
        is DecoderOutputSurface -> AndroidMovieDecoder.getVideoDecoder(
            context,
            sourceUri,
            output,
            formatListener
        )
        is DecoderOutputBuffer -> FFmpegVideoDecoder(
            context,
            sourceUri,
            1,
            output.callback,
            formatListener
        )
    }
}
