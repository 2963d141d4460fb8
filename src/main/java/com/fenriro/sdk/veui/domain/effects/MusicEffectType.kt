package com.fenriro.sdk.veui.domain.effects

/**
 * Where a music effect comes from. Sessions store it by name.
 */
enum class MusicEffectType {
    /**
     * A track chosen from the music library or the device.
     */
    TRACK,

    /**
     * A voice-over recorded in the editor.
     */
    VOICE,

    /**
     * The track the video was recorded with on the camera screen.
     */
    CAMERA_TRACK
}
