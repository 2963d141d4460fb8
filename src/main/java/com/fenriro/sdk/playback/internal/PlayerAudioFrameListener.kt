package com.fenriro.sdk.playback.internal

import com.fenriro.sdk.core.media.AudioSamplesHolder

/** Receives the audio samples as the player plays them. */
interface PlayerAudioFrameListener {
    fun onAudioFrameReceived(holder: AudioSamplesHolder)

    /** The samples received so far are dropped (seek or new sources). */
    fun flush()
}
