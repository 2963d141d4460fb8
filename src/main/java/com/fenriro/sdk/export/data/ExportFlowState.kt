package com.fenriro.sdk.export.data

import android.os.Bundle

sealed class ExportFlowState {
    data class Success(
        val videoList: List<ExportedVideo>,
        val exportBundle: Bundle?,
        val preview: ExportedPreview
    ) : ExportFlowState()

    /**
     * The exception that failed the first failed video task.
     */
    data class Failure(
        val exportedTaskException: Throwable
    ) : ExportFlowState()
}
