/*
 * Messages carrying a decoder worker and its decoded data to the player; the worker keys
 * PlayerHandler's per-worker lists, and data-class equality lets those lists remove a message by
 * value.
 */
package com.fenriro.sdk.playback.internal.avplayer.video

import com.fenriro.sdk.ve.processing.DecodedData
import com.fenriro.sdk.ve.processing.VideoDecoderWorker

internal sealed class PlayerMessage {
    abstract val worker: VideoDecoderWorker
    abstract val data: DecodedData

    data class SendDecodedData(override val worker: VideoDecoderWorker, override val data: DecodedData) : PlayerMessage()
    data class SendDrawFrame(
        override val worker: VideoDecoderWorker,
        override val data: DecodedData,
        val initialPresentationTimeUs: Long
    ) : PlayerMessage()
}
