package com.fenriro.sdk.core.encoding

/**
 * Creates the audio thread of a recording once its encoder exists.
 */
fun interface AudioEncoderThreadFactory {

    /**
     * @return the thread, already started
     */
    fun startAndGet(
        encoder: AudioEncoderThread.Encoder,
        listener: AudioEncoderThread.EncoderListener
    ): AudioEncoderThread
}
