/*
 * Gives the sharing screen one export result stream. The mediator starts from Inactive and then
 * mirrors each value from the export flow manager, so the latest emission from either source wins.
 */
package com.fenriro.sdk.veui.ui.sharing

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult

class VideoSharingViewModel(private val exportFlowManager: ExportFlowManager) : ViewModel() {

    private val initExport = MutableLiveData<ExportResult.Inactive>(ExportResult.Inactive)

    val exportResultData = MediatorLiveData<ExportResult>().apply {
        addSource(exportFlowManager.resultData) {
            value = it
        }
        addSource(initExport) {
            value = it
        }
    }

}
