/*
 * Contract for asynchronous export work: an export that reports progress and yields a list of
 * results, a preview wrapped in a Result, and a request to stop export.
 */
package com.fenriro.sdk.export.internal

import com.fenriro.sdk.export.data.ExportProgressListener
import com.fenriro.sdk.export.data.ExportResultData
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.data.ExportedPreview

import kotlinx.coroutines.Deferred

internal interface ExportDataProvider {

    fun requestExportAsync(
        params: ExportTaskParams,
        progressListener: ExportProgressListener,
    ): Deferred<List<ExportResultData>>

    fun requestPreviewAsync(
        params: ExportTaskParams,
    ): Deferred<Result<ExportedPreview>>

    fun requestStopExport()
}
