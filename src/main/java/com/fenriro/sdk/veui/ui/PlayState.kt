package com.fenriro.sdk.veui.ui

/**
 * Playback state of the editor preview.
 */
enum class PlayState {
    /** Playing. */
    PLAYING,

    /** Playing while the user holds an effect down, so the effect is applied as it plays. */
    PLAYING_ALONG_WITH_EFFECT,

    /** Paused by the user or by a screen. */
    PAUSED,

    /** The user drags the timeline, the position follows it. */
    USER_TRACKING_TIMELINE
}
