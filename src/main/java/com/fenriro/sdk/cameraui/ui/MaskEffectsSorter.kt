/*
 * Reorders incoming effects by initialMasksOrder, matching on effect name, and stores the result
 * in the target LiveData.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.sortWithOrder

class MaskEffectsSorter(
    private val target: MutableLiveData<List<CheckableArEffect>>,
    private val initialMasksOrder: List<String>
) : (List<CheckableArEffect>) -> Unit {
    override fun invoke(effects: List<CheckableArEffect>) {
        // Assigning value requires the main thread.
        target.value = effects.sortWithOrder(
            initialMasksOrder
        ) { effect -> effect.arEffect.name }
    }
}
