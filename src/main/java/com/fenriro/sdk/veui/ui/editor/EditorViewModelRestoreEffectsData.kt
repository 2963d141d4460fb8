/*
 * Rebuilds the editor's effect state from deserialized session data. Reset calls run first, then
 * volume, color, mask, visual, auto-cut, object and music effects are restored in turn. Object
 * effects go through the same put helpers used for new stickers and blurs. Only after everything
 * is in effectsRepository does it clear the restoration flag, post one applied-effects summary and
 * cancel the indicator job. It then sets the waiting state to EffectsLoaded.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.ui.editor.EditorViewModel.AppliedEffectsState
import com.fenriro.sdk.veui.ui.editor.EditorViewModel.WaitingState

internal suspend fun EditorViewModel.restoreEffectsData(serializedEditorEffects: SessionJsonSerializer.SerializedEditorEffects) {
    // These reset calls run before anything is added, so restored effects are not mixed with what
    // the editor held before.
    effectsRepository.resetEffects()
    removeAllObjectEffects()
    clearEffectsHistoryStack()
    val autoCuts = mutableListOf<VisualTimedEffect>()
    videoPlayer?.setVolume(serializedEditorEffects.videoVolume)
    // The color effect is not rebuilt here: only its title is posted as a one-shot Event for
    // observers. Nothing is posted when no color was saved.
    serializedEditorEffects.color?.run {
        restoredColorEffectData.postValue(Event(title))
    }
    // Mask effects (type 4) are restored separately
    val maskParams = serializedEditorEffects.visualEffects.filter { it.type == 4 }
    maskEffectsDeserialization.setEffects(maskParams)
    // Masks are taken out by set subtraction, so every visual param equal to a mask param is
    // dropped. Params that convertToTypedEffect maps to null are skipped.
    val visualEffects = (serializedEditorEffects.visualEffects - maskParams.toSet())
        .mapNotNull { convertToTypedEffect(it) }
    //Auto cuts
    autoCuts.addAll(serializedEditorEffects.autoCutEffects.effects.mapNotNull {
        convertToVisualTimedEffect(it)
    })
    // Object effects
    val objectEffects = mutableListOf<VisualTimedEffect>()
    val objectParams = serializedEditorEffects
        .objectEffects
        .sortedBy { it.creationTimestampMs }
    objectParams.forEach { params ->
        var effect: VisualTimedEffect? = null
        when (params) {
            is SerializableObjectEffectParams.Text -> {
                effect = restoreTextEffect(params)
            }
            is SerializableObjectEffectParams.Sticker -> {
                effect = putStickerEffect(
                    parcelUuid = params.uuid,
                    stickerUri = params.uri,
                    coordinatesParams = params.coordinatesParams,
                    title = params.title,
                    startOnTimelineMs = params.startOnTimelineMs,
                    effectDurationMs = params.effectDurationMs,
                    timelineIndex = params.timelineIndex,
                    creationTimestampMs = params.creationTimestampMs,
                    isHiRes = params.isHiRes,
                    hiResUrl = params.hiResUrl,
                )
            }
            is SerializableObjectEffectParams.Blur -> {
                // A blur whose mask bitmap cannot be obtained is left out, because effect stays
                // null.
                getBlurMaskBitmap(params)?.let {
                    effect = putBlurEffect(
                        parcelUuid = params.uuid,
                        maskBitmap = it,
                        coordinatesParams = params.coordinatesParams,
                        startOnTimelineMs = params.startOnTimelineMs,
                        effectDurationMs = params.effectDurationMs,
                        timelineIndex = params.timelineIndex,
                        creationTimestampMs = params.creationTimestampMs,
                        title = params.title,
                        titleIndex = params.titleIndex,
                        type = params.type,
                        squareSize = params.squareSize,
                    )
                }
            }
        }
        // Only non-null results are kept, so a failed text, sticker or blur restore drops just
        // that one effect.
        effect?.let(objectEffects::add)
    }
    effectsRepository.addAutoCutEffects(autoCuts)
    effectsRepository.musicEffects = serializedEditorEffects.musicEffects.toEditorMusicEffect()
    val allEffects = visualEffects + objectEffects
    // Drawables of type 1 or 3 are also registered with actionEffectsHelper, when it is present,
    // keyed by their type.
    allEffects.forEach {
        if (it.drawable.type == 3 ||
            it.drawable.type == 1
        ) {
            actionEffectsHelper?.put(it.drawable, it.drawable.type)
        }
    }
    effectsRepository.addEffects(allEffects)
    // The flag is cleared before the check below, so the summary is always posted at this point.
    isEffectRestorationInProgress.set(false)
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
    // This cancels the job started in restoreEffectsCoroutine before the waiting state reports
    // EffectsLoaded.
    effectsWaitLoadingJob?.cancel()
    _waitingState.value = WaitingState.EffectsLoaded
}
