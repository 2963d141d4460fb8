package com.fenriro.sdk.playback

/**
 * State of a [VideoPlayer] as reported to [VideoPlayer.Callback.onPlayStateChanged].
 */
enum class PlayerState {
    IDLE,
    INITIALIZED,
    PREPARING,
    LOADING,
    PLAYING,
    PAUSED,
    STOPPED,
    FINISHED
}
