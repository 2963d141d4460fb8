package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.veui.domain.SerializableEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams

/**
 * Waits until AR masks are loaded and the effects to restore are set,
 * then converts those effects and adds them to the effects repository.
 */
internal class MaskEffectsDeserializer(private val viewModel: EditorViewModel) :
    MediatorLiveData<Event<Unit>>() {
    /**
     * Null until setEffects is called and again once restored; an empty list still counts as set.
     */
    private var effectsToRestore: List<SerializableEffectParams>? = null
    internal var isMasksLoaded = false

    init {
        addSource(viewModel.arEffectHandler.arMasksData) {
            isMasksLoaded = true
            checkForCompletion()
        }
    }

    fun setEffects(effects: List<SerializableEffectParams>) {
        effectsToRestore = effects
        checkForCompletion()
    }

    internal fun checkForCompletion() {
        // The local copy lets the compiler smart-cast the mutable property.
        val effectsToRestore = effectsToRestore
        if (isMasksLoaded && effectsToRestore != null) {
            val typedEffects = effectsToRestore
                .map {
                    // Each entry must be a SerializableTimedEffectParams; entries that fail to
                    // convert are dropped.
                    viewModel.convertToTypedEffect(it as SerializableTimedEffectParams)
                }
                .filterNotNull()
            typedEffects.forEach {
                // Skipped when actionEffectsHelper is null.
                viewModel.actionEffectsHelper?.put(it.drawable, it.drawable.type)
            }
            viewModel.effectsRepository.addEffects(typedEffects)
            this.effectsToRestore = null
            // Completion is reported even when no effects were converted.
            value = Event(Unit)
        }
    }
}
