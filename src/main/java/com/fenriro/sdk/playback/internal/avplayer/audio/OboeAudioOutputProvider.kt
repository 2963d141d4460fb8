package com.fenriro.sdk.playback.internal.avplayer.audio

/** Each player gets its own [OboeAudioOutput] stream. */
internal class OboeAudioOutputProvider : AVPlayerAudioOutputProvider {
    override fun provide(): AVPlayerAudioOutput = OboeAudioOutput()
}
