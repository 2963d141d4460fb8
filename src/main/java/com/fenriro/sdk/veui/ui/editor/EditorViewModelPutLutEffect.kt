/*
 * Adds a lookup-table color effect: inside viewModelScope it builds the effect from the ArEffect's
 * uri at preferredVideoSize, wraps it as a VisualTimedEffect, stores it in effectsRepository and
 * then republishes the applied-effects summary. The summary is skipped while a restoration is
 * running.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.veui.ui.editor.EditorViewModel.AppliedEffectsState
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Returns the launched Job so a caller can wait for or cancel the addition; the work also ends
 * when viewModelScope is cancelled.
 */
internal fun EditorViewModel.addLutEffect(effect: ArEffect): Job =
    viewModelScope.launch {
        val lutEffect = async { VideoEffectsHelper.createLutEffect(effect.uri, preferredVideoSize) }
        val lutEffectTimed = VisualTimedEffect(lutEffect.await())
        effectsRepository.addEffect(lutEffectTimed)
        // During restoration the summary is left out, because restoreEffectsData posts a single
        // summary once all restored effects are added.
        if (!isEffectRestorationInProgress.get()) {
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    effectsRepository.containsColorEffect(),
                    effectsRepository.containsTimeEffect(),
                    effectsRepository.containsVisualEffect(),
                    effectsRepository.containsMaskEffect(),
                    appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                    effectsRepository.containsTextEffect(),
                    effectsRepository.containsStickerEffect(),
                    containsInteractionEffect(),
                    effectsRepository.containsBlurEffect(),
                    effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutEffects(),
                    canShowCaptions
                )
            )
        }
    }
