/*
 * Fills effectsData with the effect list picked by effectTypeId. One id follows the AR mask list
 * live, keeping the order seen in its first emission. Two other ids each set one awaited list
 * once. Each call first drops whatever mask wiring an earlier call left behind.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.Observer
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.sortWithOrder
import com.fenriro.sdk.veui.ui.EffectsData

// Observer still waiting for the first mask emission, if any.
private var pendingMasksObserver: Observer<List<Effect>>? = null

internal suspend fun EditorViewModel.loadEffectsCoroutine(effectTypeId: Int) {
    // Without this cleanup, repeated calls would stack sources and observers, and masks would keep
    // overwriting effectsData after a switch to another id.
    effectsData.removeSource(arEffectHandler.arMasksData)
    pendingMasksObserver?.let { arEffectHandler.arMasksData.removeObserver(it) }
    pendingMasksObserver = null
    // Any other id leaves effectsData as it was, except that it no longer follows masks.
    when (effectTypeId) {
        1001 -> {
            val effects = arEffectHandler.arMasksData

            // Waits for the first emission to capture the initial order, then keeps following the masks
            pendingMasksObserver = object : Observer<List<Effect>> {
                override fun onChanged(value: List<Effect>) {
                    // Removed at once so the order is captured from the first emission only.
                    effects.removeObserver(this)
                    pendingMasksObserver = null

                    // Local masks come first, and titles fix the order for later lists; for
                    // example [remote A, local B] gives [B, A].
                    val initialMasksOrder = value.sortedByDescending { it.isLocal }.map { it.title }
                    var scrollToFirst = true
                    effectsData.addSource(arEffectHandler.arMasksData) { maskEffects ->
                        effectsData.value = EffectsData(
                            maskEffects.sortWithOrder(initialMasksOrder) { it.title },
                            scrollToFirst
                        )
                        // Only the first list pushed through this source asks for a scroll to the
                        // start.
                        scrollToFirst = false
                    }
                }
            }
            effects.observeForever(pendingMasksObserver!!)
        }

        2001 -> {
            effectsData.value = EffectsData(
                visualEffectsAsync.await(), false
            )
        }

        2002 -> {
            effectsData.value =
                EffectsData(timeEffectsAsync.await(), false)
        }
    }
}
