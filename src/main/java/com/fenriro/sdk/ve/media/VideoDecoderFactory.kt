package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri

/** Chooses the video decoder for a source and an output. */
interface VideoDecoderFactory {
    fun getVideoDecoder(
        context: Context,
        sourceUri: Uri,
        output: DecoderOutputConfig,
        formatListener: VideoDecoder.FormatListener,
    ): VideoDecoder
}
