package com.fenriro.sdk.ve.flow

import androidx.appcompat.app.d_2
import com.fenriro.sdk.export.data.ExportResult

interface ExportResultHandler {
    /**
     * success defaults to null, so callers may omit the export result.
     */
    fun doAction(activity: d_2, success: ExportResult.Success? = null)
}
