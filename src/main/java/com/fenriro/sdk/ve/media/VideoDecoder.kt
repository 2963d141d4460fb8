package com.fenriro.sdk.ve.media

import android.util.Size

import com.fenriro.sdk.ve.data.VideoDrawParams


interface VideoDecoder : MediaDecoder {

    interface FormatListener {

        /**
         * Notifies that the video format is loaded.
         */
        fun onVideoFormatLoaded(decodeParams: DecodeParams)

        /**
         * Requests draw parameters which would be
         * applied for decoding video frame.
         */
        fun requestDrawParams(): FormatDrawParams

        /**
         * Notifies about received metadata.
         */
        fun onMetaReceived(meta: LongRange, token: Int)

        /**
         * Notifies that a seek was performed.
         */
        fun onSeekPerformed(token: Long)

        /**
         * Pairs the draw parameters with the size they apply to, as returned by requestDrawParams.
         */
        data class FormatDrawParams(
            val drawParams: VideoDrawParams,
            val drawSize: Size
        )

    }
}
