/*
 * Suspending step that prepares AR data, then publishes a summary of which effect kinds are
 * applied, then optionally restores effects and playback. The summary is skipped while an effect
 * restoration is in progress. Captions count only when there are no auto-cut effects, and the
 * auto-cut state is reported in its own flag.
 */
package com.fenriro.sdk.veui.ui.editor

internal suspend fun EditorViewModel.startAndRestoreEffects(needRestoreEffects: Boolean, restartPlayback: Boolean) {
    arEffectHandler.prepareData()
    if (!isEffectRestorationInProgress.get()) {
        // postValue lets this run off the main thread, and observers receive the value later.
        appliedEffectsStateData.postValue(
            EditorViewModel.AppliedEffectsState(
                containsColor = effectsRepository.containsColorEffect(),
                containsTime = effectsRepository.containsTimeEffect(),
                containsVisual = effectsRepository.containsVisualEffect(),
                containsMask = effectsRepository.containsMaskEffect(),
                containsMusic = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                containsText = effectsRepository.containsTextEffect(),
                containsSticker = effectsRepository.containsStickerEffect(),
                containsInteraction = containsInteractionEffect(),
                containsBlur = effectsRepository.containsBlurEffect(),
                containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                containsAutoCutState = containsAutoCutEffects(),
                showCaptions = canShowCaptions,
            )
        )
    }
    // Restoration runs only after the summary step.
    if (needRestoreEffects) {
        restoreEffects()
    }
    // Playback is not restored while the music library is open
    if (!isMusicLibraryOpened) {
        restorePlayback(restartPlayback)
    }
}
