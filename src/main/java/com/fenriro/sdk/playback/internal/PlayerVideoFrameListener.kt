package com.fenriro.sdk.playback.internal

import com.fenriro.sdk.ve.media.DecodeParams
import java.nio.ByteBuffer

/**
 * Receives the decoded video frames of a [PlayerWrapper]. A null frame means the last frame is
 * gone (its textures are being deleted) and must not be drawn again.
 */
interface PlayerVideoFrameListener {

    /** Called before a decoder starts handing frames over. */
    fun onBeginVideoFrameReceive() = Unit

    fun onVideoFrameReceived(frame: Frame?)

    sealed class Frame(val params: DecodeParams) {
        /** A frame in the external (OES) texture [tex]. */
        class Rgb(val tex: Int, decodeParams: DecodeParams) : Frame(decodeParams)

        /** A frame in three luminance textures (Y, U, V) filled from [data]. */
        class Yuv(val textures: IntArray, val data: ByteBuffer, params: DecodeParams) : Frame(params)
    }
}
