package com.fenriro.sdk.playback.internal.avplayer.audio

/** Each player gets its own [AudioTrackOutput]. */
internal class AudioTrackOutputProvider : AVPlayerAudioOutputProvider {
    override fun provide(): AVPlayerAudioOutput = AudioTrackOutput()
}
