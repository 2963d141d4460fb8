package com.fenriro.sdk.veui.ui.editor

internal suspend fun EditorViewModel.startAndRestoreEffects(needRestoreEffects: Boolean, restartPlayback: Boolean) {
    // Data is prepared before flags are posted or effects are restored.
    arEffectHandler.prepareData()
    // Flags are not posted while restoration runs. Captions count as applied only when no auto-cut
    // effects are present.
    if (!isEffectRestorationInProgress.get()) {
        appliedEffectsStateData.postValue(
            EditorViewModel.AppliedEffectsState(
                isColorEffectApplied = effectsRepository.containsColorEffect(),
                isTimeEffectApplied = effectsRepository.containsTimeEffect(),
                isVisualEffectApplied = effectsRepository.containsVisualEffect(),
                isMaskEffectApplied = effectsRepository.containsMaskEffect(),
                isMusicApplied = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                isTextEffectApplied = effectsRepository.containsTextEffect(),
                isStickerEffectApplied = effectsRepository.containsStickerEffect(),
                isInteractionEffectApplied = containsInteractionEffect(),
                isBlurEffectApplied = effectsRepository.containsBlurEffect(),
                isCaptionsEffectApplied = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                isAutoCutEffectApplied = containsAutoCutEffects(),
                isCaptionsAvailable = canShowCaptions,
            )
        )
    }
    if (needRestoreEffects) {
        // Effects are restored before playback, so playback starts with them applied.
        restoreEffects()
    }
    // Playback is not restored while the music library is open
    if (!isMusicLibraryOpened) {
        restorePlayback(restartPlayback)
    }
}
