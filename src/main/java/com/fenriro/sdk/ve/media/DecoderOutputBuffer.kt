package com.fenriro.sdk.ve.media

import java.nio.ByteBuffer

/**
 * Variant of [DecoderOutputConfig] with [ByteBuffer] as a destination.
 *
 * @param callback callback which should be invoked when new raw frame received
 */
class DecoderOutputBuffer(val callback: FrameListener) : DecoderOutputConfig() {
    /**
     * A fun interface, so the callback can be passed as a Kotlin lambda.
     */
    fun interface FrameListener {
        /**
         * Called when new video frame is decoded.
         *
         * @param params   decoding parameters, i.e. for which track the frame is decoded
         * @param status   [MediaCodec.dequeueOutputBuffer] result status
         * @param buffer   new video frame
         * @param pts      presentation timestamp of the video frame
         * @param decFlags decoding flags, i.e. end of stream flag
         *
         * @see [MediaCodec.BufferInfo.flags]
         */
        fun onVideoBufferDecoded(
            params: DecodeParams,
            status: Int,
            buffer: ByteBuffer,
            pts: Long,
            decFlags: Int
        )
    }
}
