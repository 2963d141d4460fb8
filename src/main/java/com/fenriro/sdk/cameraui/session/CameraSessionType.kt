package com.fenriro.sdk.cameraui.session

/**
 * How the camera screen starts: a new recording session, or the last one restored.
 */
enum class CameraSessionType {
    NEW_SESSION,
    RESTORED_SESSION
}
