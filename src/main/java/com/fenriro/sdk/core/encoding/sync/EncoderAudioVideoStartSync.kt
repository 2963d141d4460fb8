package com.fenriro.sdk.core.encoding.sync

/**
 * Holds video back until the microphone delivers audio, so a recording does not start with video
 * that has no sound. Times are System.nanoTime() based, like the rendered frames.
 */
class EncoderAudioVideoStartSync {

    @Volatile
    private var audioStartNs: Long? = null

    @Volatile
    private var firstVideoFrameNs: Long? = null

    /**
     * Called by the audio encoder with the time of the first audio it receives.
     */
    fun onAudioStarted(timeNs: Long) {
        if (audioStartNs == null) {
            audioStartNs = timeNs
        }
    }

    /**
     * Whether a frame at [timeNs] may be encoded: only when audio has started at or before it.
     * Once the first frame was encoded, later frames are never held back.
     */
    fun onVideoFramePending(timeNs: Long): Boolean {
        if (firstVideoFrameNs != null) {
            return true
        }
        val audioStart = audioStartNs ?: return false
        return timeNs >= audioStart
    }

    /**
     * Records the time of the first encoded frame.
     */
    fun onVideoFrameReceived(timeNs: Long) {
        if (firstVideoFrameNs == null) {
            firstVideoFrameNs = timeNs
        }
    }
}
