package com.fenriro.sdk.ve.media

/**
 * A decoder of one media file. [play] decodes on the calling thread until the end of the stream,
 * a stop request or an error, handing each buffer to its output.
 */
interface MediaDecoder {

    enum class PlayResult {
        /** The end of the stream (or of the requested part) was reached, or a stop was asked. */
        FINISHED,

        /** The output has no free buffer; play again once buffers are released. */
        PAUSED,

        /** Decoding failed. */
        ERROR
    }

    fun play(): PlayResult

    /** The next [play] starts at the sync frame before [positionUs] and skips up to it. */
    fun seekTo(positionUs: Long)

    fun requestStop()

    /** Gives a buffer handed to the output back to the decoder. */
    fun releaseBuffer(index: Int)

    /** Releases the decoder; it cannot play afterwards. */
    fun clear()
}
