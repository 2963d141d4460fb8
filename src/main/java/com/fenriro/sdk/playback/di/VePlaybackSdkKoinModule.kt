/*
 * Koin module that wires the playback SDK. A singleton VideoPlayerProvider hands out a new
 * FenriroVideoPlayer on each request, and every player shares one PlayerWrapperFactory chosen from
 * the PlayerType binding. Because PlayerType is bound to EXO, the ExoPlayer branch is the one
 * used.
 */
package com.fenriro.sdk.playback.di

import com.fenriro.sdk.playback.PlayerType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerFactory
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.playback.internal.FenriroVideoPlayer
import com.fenriro.sdk.playback.internal.PlayerWrapperFactory
import com.fenriro.sdk.playback.internal.avplayer.AVPlayerFactory
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType
import com.fenriro.sdk.playback.internal.exoplayer.ExoPlayerFactory
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

class VePlaybackSdkKoinModule {

    val module: Module = module {
        single<VideoPlayerProvider> {
            VideoPlayerProvider(object : VideoPlayerFactory {
                override fun provideVideoPlayer(): VideoPlayer {
                    // Resolves a fresh FenriroVideoPlayer on every call because VideoPlayer is a
                    // factory binding, even though the provider itself is a single.
                    return get()
                }
            })
        }
        // A factory binding, so each resolution builds a new player. androidContext() requires
        // Koin to have been started with an Android context.
        factory<VideoPlayer> {
            FenriroVideoPlayer(
                maskRendererFactory = get(),
                durationHelper = get(),
                playerWrapperFactory = get(),
                context = androidContext()
            )
        }

        // This is read only once, when the PlayerWrapperFactory single is first created. Later
        // resolutions never change which factory is used.
        factory { PlayerType.EXO }

        // This is consumed only by the AV branch below.
        factory { AVPlayerAudioOutputType.OBOE }
        single<PlayerWrapperFactory> {
            val playerType = get<PlayerType>()
            when (playerType) {
                PlayerType.EXO -> ExoPlayerFactory(
                    context = androidContext(),
                    provideDurationHelper = { get() }
                )
                PlayerType.AV -> AVPlayerFactory(
                    context = androidContext(),
                    audioOutputType = get()
                )
            }
        }
    }
}
