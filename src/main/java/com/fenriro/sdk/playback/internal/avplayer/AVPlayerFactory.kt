/*
 * Builds AVPlayerWrapper instances for the playback layer. Each one gets the shared
 * PlayerVideoDecoderFactory and an audio output provider chosen by the configured
 * AVPlayerAudioOutputType. Every providePlayerWrapper call constructs a new wrapper and a new
 * provider instance.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context
import com.fenriro.sdk.playback.internal.PlayerWrapperFactory
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputProvider
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType
import com.fenriro.sdk.playback.internal.avplayer.audio.AudioTrackOutputProvider
import com.fenriro.sdk.playback.internal.avplayer.audio.OboeAudioOutputProvider

/**
 * The factory for creating [PlayerWrapper] based on [AVPlayerWrapper].
 */
class AVPlayerFactory(
    private val context: Context,
    private val audioOutputType: AVPlayerAudioOutputType,
) : PlayerWrapperFactory {

    /**
     * The when is exhaustive over the enum with no else, so a new output type will not compile
     * until it gets a branch here.
     */
    private fun provideAudioOutput(type: AVPlayerAudioOutputType): AVPlayerAudioOutputProvider =
        when (type) {
            AVPlayerAudioOutputType.AUDIO_TRACK -> AudioTrackOutputProvider()
            AVPlayerAudioOutputType.OBOE -> OboeAudioOutputProvider()
        }

    override fun providePlayerWrapper(): AVPlayerWrapper = AVPlayerWrapper(
        context = context,
        videoDecoderFactory = PlayerVideoDecoderFactory,
        audioOutputProvider = provideAudioOutput(audioOutputType),
    )
}
