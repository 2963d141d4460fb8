package com.fenriro.sdk.cameraui.ui

internal suspend fun CameraViewModel.startVideoRecording() {
    // Does nothing when no AR effect provider is active.
    arEffectActionProvider.value?.let { provider ->
        if (provider.effectInfo.withAutoStop) {
            // Auto-stopping effects limit the recording to the effect's own duration.
            requestedRecordingDurationMs = provider.effectInfo.effectDuration
        }
        arEffectHandler.invokeEffectPlayerMethod(
            provider.doOnStartRecording(buildArEffectActionParams(provider))
        )
    }
}
