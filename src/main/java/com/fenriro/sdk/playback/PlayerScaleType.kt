package com.fenriro.sdk.playback

/**
 * How the video frame is placed in the player's surface.
 */
enum class PlayerScaleType {
    /** The frame takes the surface's full height with its own aspect ratio, centred. */
    FIT_SCREEN_HEIGHT
}
