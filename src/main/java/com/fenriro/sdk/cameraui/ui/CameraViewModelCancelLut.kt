package com.fenriro.sdk.cameraui.ui

/**
 * Cancel LUT effect
 */
internal fun CameraViewModel.launchCancelLut() {
    // Delegates to the handler; no view model state changes here.
    arEffectHandler.cancelLutEffect()
}
