package com.fenriro.sdk.core.encoding.sync

/**
 * [EncoderVideoSync] for producers that also send the audio of each frame: the next frame waits
 * until the audio of the previous one has been encoded too ([setAudioEncoded], called by the muxer
 * after encoding audio, or by the producer when a frame has no new audio).
 */
class EncoderVideoAudioSync : EncoderVideoSync() {

    private var audioPending = false

    /**
     * Marks the frame and its audio as outstanding.
     */
    override fun setEncodingStarted() {
        synchronized(lock) {
            audioPending = true
        }
        super.setEncodingStarted()
    }

    fun setAudioEncoded() {
        synchronized(lock) {
            audioPending = false
        }
        notifyStateChanged()
    }

    override fun isReady(): Boolean = !audioPending && super.isReady()
}
