/*
 * Sends the current AR effect provider's stop-recording call to the effect player, and does
 * nothing when there is no provider.
 */
package com.fenriro.sdk.cameraui.ui

internal suspend fun CameraViewModel.launchStopVideoRecording() {
    arEffectActionProvider.value?.let { provider ->
        arEffectHandler.invokeEffectPlayerMethod(
            provider.doOnStopRecording(buildArEffectActionParams(provider))
        )
    }
}
