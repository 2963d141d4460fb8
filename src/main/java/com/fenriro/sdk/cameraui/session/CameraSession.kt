package com.fenriro.sdk.cameraui.session

/**
 * In-memory state of the camera screen's session (the recordings themselves are kept by the
 * camera session helper).
 */
class CameraSession
