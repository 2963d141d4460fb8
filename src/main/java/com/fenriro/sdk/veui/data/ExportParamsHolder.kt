package com.fenriro.sdk.veui.data

import com.fenriro.sdk.export.data.ExportTaskParams

/**
 * Hands the export parameters the editor prepared on to the cover screen and the export.
 */
class ExportParamsHolder {
    var exportTaskParams: ExportTaskParams? = null
}
