package com.fenriro.sdk.export.data

import android.os.Bundle

sealed class ExportFlowState {
    data class Success(
        val videoList: List<ExportedVideo>,
        val exportBundle: Bundle,
        val preview: ExportedPreview
    ) : ExportFlowState()

    /**
     * The exception is null when the failure has no throwable cause.
     */
    data class Failure(
        val exportedTaskException: Throwable?
    ) : ExportFlowState()
}
