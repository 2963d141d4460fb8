package com.fenriro.sdk.cameraui.domain

/**
 * When the camera starts with the microphone muted: in picture-in-picture mode, in normal mode,
 * and once a music track is chosen.
 */
data class CameraMuteMicConfig(
    val muteInPipMode: Boolean = false,
    val muteInNormalMode: Boolean = false,
    val muteWithAudioTrack: Boolean = true
)
