package com.fenriro.sdk.playback

/**
 * Makes a new [VideoPlayer] for [VideoPlayerProvider].
 */
interface VideoPlayerFactory {
    fun provideVideoPlayer(): VideoPlayer
}
