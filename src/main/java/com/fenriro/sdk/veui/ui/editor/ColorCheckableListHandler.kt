/*
 * Stores each new list of checkable colors in a shared reference, then asks colorEffectDataUpdate
 * to combine it with the last restored color and publish the result to the LiveData.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.effects.CheckableArEffect

private class ColorCheckableListHandler(
    private val lastCheckableColors: kotlin.jvm.internal.Ref.ObjectRef<List<CheckableArEffect>?>,
    private val lastRestoredColor: kotlin.jvm.internal.Ref.ObjectRef<String?>,
    private val viewModel: EditorViewModel,
    private val colorsLiveData: MutableLiveData<List<CheckableArEffect>>
) : (List<CheckableArEffect>) -> Unit {
    override fun invoke(checkableColors: List<CheckableArEffect>) {
        // Written before the update call so colorEffectDataUpdate reads this list.
        lastCheckableColors.element = checkableColors
        EditorViewModel.colorEffectDataUpdate(
            lastCheckableColors,
            lastRestoredColor,
            viewModel,
            colorsLiveData
        )
    }
}
