/*
 * Saves the restored-color event's content as the last restored color, then reruns
 * colorEffectDataUpdate with both stored references so the color LiveData reflects it.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ui.Event

private class ColorEffectEventHandler(
    private val lastRestoredColor: kotlin.jvm.internal.Ref.ObjectRef<String?>,
    private val lastCheckableColors: kotlin.jvm.internal.Ref.ObjectRef<List<CheckableArEffect>?>,
    private val viewModel: EditorViewModel,
    private val colorsLiveData: MutableLiveData<List<CheckableArEffect>>
) : (Event<String>) -> Unit {
    override fun invoke(event: Event<String>) {
        // The stored color is replaced unconditionally before the update reads it.
        lastRestoredColor.element = event.contentIfNotHandled
        EditorViewModel.colorEffectDataUpdate(
            lastCheckableColors,
            lastRestoredColor,
            viewModel,
            colorsLiveData
        )
    }
}
