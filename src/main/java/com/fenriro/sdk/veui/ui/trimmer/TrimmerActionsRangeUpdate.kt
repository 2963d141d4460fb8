/*
 * When the observed range is null, resets thisApply to model.getActionList(false); a non-null
 * range leaves the current action list unchanged.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.domain.TrimmerAction

internal class TrimmerActionsRangeUpdate(
    private val thisApply: MutableLiveData<List<CheckableData<TrimmerAction>>>,
    private val model: VideoTrimmerViewModel
) : (VideoRecordRange?) -> Unit {
    override fun invoke(range: VideoRecordRange?) {
        if (range == null) {
            thisApply.value = model.getActionList(false)
        }
    }
}
