/*
 * Forwards a LUT color effect URI, possibly null, to the effect handler.
 */
package com.fenriro.sdk.cameraui.ui

/**
 * LUT effect change
 */
internal fun CameraViewModel.launchApplyLutEffect(colorEffectUri: String?) {
    arEffectHandler.applyLutEffect(colorEffectUri)
}
