package com.fenriro.sdk.cameraui.ui

/**
 * LUT effect intensity change
 */
internal fun CameraViewModel.launchApplyLutEffectIntensity(intensity: Float) {
    // Intensity is forwarded as given, with no clamping or range check.
    arEffectHandler.applyLutEffectIntensity(intensity)
}
