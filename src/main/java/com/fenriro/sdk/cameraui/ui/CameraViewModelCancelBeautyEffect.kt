/*
 * Cancels the beauty effect by delegating to the effect handler.
 */
package com.fenriro.sdk.cameraui.ui

/**
 * Cancel beauty effect
 */
internal fun CameraViewModel.launchCancelBeautyEffect() {
    arEffectHandler.cancelBeautyEffect()
}
