/*
 * Applies toggleActionButtons with the incoming flag to the current action list and publishes the
 * result; if no list is set yet, the value stays null.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.domain.TrimmerAction

internal class TrimmerActionsSplitUpdate(
    private val thisApply: MutableLiveData<List<CheckableData<TrimmerAction>>>,
    private val model: VideoTrimmerViewModel
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        thisApply.value = thisApply.value?.let { actions ->
            model.toggleActionButtons(actions, it)
        }
    }
}
