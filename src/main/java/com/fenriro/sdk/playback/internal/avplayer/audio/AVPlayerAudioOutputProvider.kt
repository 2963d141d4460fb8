package com.fenriro.sdk.playback.internal.avplayer.audio

/** Makes the audio sink of one decoder player. */
interface AVPlayerAudioOutputProvider {
    fun provide(): AVPlayerAudioOutput
}
