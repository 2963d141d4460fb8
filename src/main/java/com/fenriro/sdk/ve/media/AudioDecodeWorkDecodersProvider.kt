package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri

/**
 * Makes the decoders of one audio source, the preferred one first.
 */
fun interface AudioDecodeWorkDecodersProvider {

    /**
     * @param playRangeUs the part of the source to decode, or null for all of it
     * @param waitForNewBuffers true: play waits for a free buffer; false: play returns PAUSED
     */
    fun provide(
        context: Context,
        sourceUri: Uri,
        playRangeUs: LongRange?,
        listener: AudioDecoder.FrameListener,
        outputFormat: AudioDecoder.Format,
        waitForNewBuffers: Boolean
    ): List<AudioDecoder>

    companion object {
        /** The platform decoder. */
        @JvmField
        val DEFAULT = AudioDecodeWorkDecodersProvider { context, uri, range, listener, format, wait ->
            listOf(AndroidAudioDecoder(context, uri, range, listener, format, wait))
        }
    }
}
