package com.fenriro.sdk.playback

/**
 * Which engine plays the video: ExoPlayer or the SDK's own decoder player.
 */
enum class PlayerType {
    EXO,
    AV
}
