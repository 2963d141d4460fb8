/*
 * If an AR effect provider is present, takes the requested recording duration from its effect
 * duration and sends its start-recording call to the effect player.
 */
package com.fenriro.sdk.cameraui.ui

internal suspend fun CameraViewModel.launchStartVideoRecording() {
    arEffectActionProvider.value?.let { provider ->
        if (provider.effectInfo.effectDuration > 0L) {
            requestedRecordingDurationMs = provider.effectInfo.effectDuration
        }
        arEffectHandler.invokeEffectPlayerMethod(
            provider.doOnStartRecording(buildArEffectActionParams(provider))
        )
    }
}
