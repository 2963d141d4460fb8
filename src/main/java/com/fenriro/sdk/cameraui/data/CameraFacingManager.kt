/*
 * Chooses the starting camera facing from CameraConfig and CameraPreference. When saving the last
 * facing is on, the stored flag is read and the config's start-front flag is only passed as its
 * default. Otherwise the config flag alone decides.
 */
package com.fenriro.sdk.cameraui.data

import camera.engine.CameraFacing

class CameraFacingManager(
    private val cameraConfig: CameraConfig,
    private val cameraPreference: CameraPreference
) {
    var lastFacing: CameraFacing
        get() {
            val isFrontFacing = if (cameraConfig.isSaveLastCameraFacing) {
                cameraPreference.isFacingFront(cameraConfig.isStartFrontFacingFirst)
            } else {
                cameraConfig.isStartFrontFacingFirst
            }
            return if (isFrontFacing) CameraFacing.FRONT else CameraFacing.BACK
        }
        set(value) {
            // This writes even when saving is off, and in that case the getter ignores the stored
            // value.
            cameraPreference.setFacingFront(value == CameraFacing.FRONT)
        }
}
