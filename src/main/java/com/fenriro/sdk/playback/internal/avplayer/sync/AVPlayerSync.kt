package com.fenriro.sdk.playback.internal.avplayer.sync

import com.fenriro.sdk.playback.PlayerState

/** Keeps the video and the audio of the decoder player on one clock. */
interface AVPlayerSync {

    interface Listener {
        fun onPlayerStateChanged(state: PlayerState)

        /** Playback wrapped around from the last range to the first. */
        fun onRestarted()
    }
}
