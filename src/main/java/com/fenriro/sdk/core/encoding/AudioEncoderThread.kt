package com.fenriro.sdk.core.encoding

import java.nio.ByteBuffer

/**
 * Thread that produces the PCM audio of a recording and feeds it to an [Encoder]. When it is done,
 * it stops the encoder and then tells its [EncoderListener].
 */
interface AudioEncoderThread {

    /**
     * Where producers push samples, or null when the thread produces the audio itself.
     */
    val sender: AudioDataSender?

    /**
     * Asks the thread to finish: pending audio is still encoded.
     */
    fun requestStop()

    /**
     * The audio encoder side of the muxer.
     */
    interface Encoder {

        /**
         * Encodes the remaining bytes of [buffer], the first one at [presentationTimeUs].
         */
        fun processBuffer(buffer: ByteBuffer, presentationTimeUs: Long)

        /**
         * Ends the stream and writes out what the encoder still holds.
         */
        fun stopEncoding()
    }

    fun interface EncoderListener {
        fun onAudioEncodingFinished()
    }
}
