package com.fenriro.sdk.export.data

import androidx.lifecycle.LiveData

/**
 * Callers observe progress and outcome through resultData, because startExport returns nothing.
 */
interface ExportFlowManager {
    /** Exported file names */
    companion object {
        /**
         * Fixed names, so every export writes its preview and metadata under these same names.
         */
        const val EXPORT_PREVIEW_FILE_NAME = "exported_preview.png"
        const val EXPORT_META_FILE_NAME = "exported_meta.txt"
    }

    /**
     * Whether export is performed in background.
     */
    val provideExportInBackground: Boolean

    /**
     * Exposes data which represents export state.
     */
    val resultData: LiveData<ExportResult>

    /**
     * Start task for export
     *
     * @param params params used for export
     */
    fun startExport(params: ExportTaskParams)

    /**
     * Stop task for export
     *
     * @param reason reason why the export is stopped
     */
    fun stopExport(reason: ExportStopReason)

    /**
     * Called when the screen is no longer active.
     */
    fun setInactive()
}
