/*
 * release resets facing to back, turns the camera off, then clears the LUT and the loaded effect.
 */
package com.fenriro.sdk.cameraui.ext

import camera.engine.CameraControl
import camera.engine.CameraFacing

fun CameraControl.cancelLut() {
    setLut(null)
}

fun CameraControl.cancelMask() {
    unloadEffect()
}

fun CameraControl.release() {
    setFacing(CameraFacing.BACK)
    setCameraActive(false)
    cancelLut()
    cancelMask()
}
