/*
 * Runs a video export on a background coroutine scope once the license check passes, and reports
 * each stage through a LiveData of ExportResult. startExport requests a preview, then the export
 * itself with a listener that pushes percentage and encoded-audio updates, then an export bundle.
 * transformExport folds the per-video results into one success or failure state, and
 * prepareExportResult writes the preview and metadata files into exportDir. On success each video
 * is published and a notification shown; on failure the first exception is mapped through
 * errorParser. parentJob holds the running export, and both startExport and stopExport cancel it.
 */
package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.net.toFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.export.internal.ExportDataProvider
import com.fenriro.sdk.export.utils.FileUtils
import com.fenriro.sdk.ve.analytics.EditorInternalAnalyticsEvent
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class BackgroundExportFlowManager(
    private val exportDataProvider: ExportDataProvider,
    private val exportSessionHelper: ExportSessionHelper = EmptyExportSessionHelper(),
    private val exportNotificationManager: ExportNotificationManager,
    private val exportDir: Uri,
    private val shouldClearSessionOnFinish: Boolean = false,
    private val publishManager: PublishManager,
    private val errorParser: ExportErrorParser,
    private val exportBundleProvider: ExportBundleProvider,
    private val eventConverter: InternalSdkAnalytics.InternalAnalyticsEventConverter,
) : ExportFlowManager {

    override val provideExportInBackground = true

    /**
     * Starts at Inactive so observers have a defined state before any export. Main-thread code
     * sets value directly, and background code uses postValue.
     */
    private val _resultData = MutableLiveData<ExportResult>(ExportResult.Inactive)
    override val resultData: LiveData<ExportResult>
        get() = _resultData

    /**
     * Only child jobs are cancelled, never this scope, so it can still launch a new export after a
     * stop.
     */
    private val scope = CoroutineScope(CoroutineDispatcherProvider.default)
    private var parentJob: Job? = null

    override fun setInactive() {
        _resultData.value = ExportResult.Inactive
    }

    override fun startExport(exportTaskParams: ExportTaskParams) {
        FenriroLicenseManager.getLicenseState { isValid ->
            if (isValid) {
                exportNotificationManager.showExportStartedNotification()
                // Cancels an earlier export before launching the new one, so the old job stops at
                // its next suspension point instead of racing this one for _resultData.
                parentJob?.cancel()
                parentJob = scope.launch {
                    withContext(CoroutineDispatcherProvider.main) {
                        // Progress with Uri.EMPTY means the export has started but no preview
                        // exists yet.
                        _resultData.value = ExportResult.Progress(Uri.EMPTY)
                    }
                    exportTaskParams.doOnStart?.invoke()
                    // Cleared after the first call, so running again with the same params does not
                    // fire the start callback twice.
                    exportTaskParams.doOnStart = null

                    val preview = exportDataProvider
                        .requestPreviewAsync(exportTaskParams)
                        .await()
                        .getOrElse {
                            withContext(CoroutineDispatcherProvider.main) {
                                _resultData.value = ExportResult.Error(ExportError.PREVIEW_ERROR)
                            }
                            // Marks this job cancelled before leaving, so parentJob no longer
                            // reports active once the preview has failed.
                            parentJob?.cancel()
                            return@launch
                        }

                    // postValue, because this line runs on the default dispatcher, not the main
                    // thread.
                    _resultData.postValue(ExportResult.Progress(preview.imageUri))

                    val exportProgressListener = object : ExportProgressListener {

                        // Keeps the latest progress and audio URI, so each update carries both;
                        // after onAudioEncoded and then onProgressChanged(40), the Progress holds
                        // the audio URI and 40.
                        var currentProgress: Int = 0
                        var exportedAudioUri: Uri? = null

                        private fun notifyProgressResult() {
                            // Emits only while the export job is active, so callbacks arriving
                            // after a stop or restart do not overwrite Stopped with Progress.
                            if (parentJob?.isActive == true) {
                                scope.launch(CoroutineDispatcherProvider.main) {
                                    _resultData.value = ExportResult.Progress(
                                        preview = preview.imageUri,
                                        exportedAudioUri = exportedAudioUri,
                                        percentage = currentProgress
                                    )
                                }
                            }
                        }

                        override fun onAudioEncoded(file: File) {
                            exportedAudioUri = Uri.fromFile(file)
                            notifyProgressResult()
                        }

                        override fun onProgressChanged(currentProgress: Int) {
                            this.currentProgress = currentProgress
                            notifyProgressResult()
                        }
                    }

                    // Yields one entry per exported video; info feeds analytics and the bundle,
                    // and result feeds transformExport.
                    val exportAsyncResultList = exportDataProvider
                        .requestExportAsync(exportTaskParams, exportProgressListener)
                        .await()
                    val analyticsEventList = exportAsyncResultList.map { it.info }

                    val exportBundle = exportBundleProvider
                        .createBundleAsync(
                            exportTaskParams.additionalExportData,
                            analyticsEventList
                        )
                        .await()

                    transformExport(
                        videoResult = exportAsyncResultList.map { it.result },
                        exportBundle = exportBundle,
                        preview = preview
                    ).run {
                        when (this) {
                            is ExportFlowState.Success -> {
                                // This ExportFinished, always marked successful, is only
                                // serialized into the metadata file; the event reported further
                                // down carries the real outcome.
                                prepareExportResult(
                                    this,
                                    EditorInternalAnalyticsEvent.ExportFinished(
                                        info = analyticsEventList,
                                        exportSuccess = true
                                    )
                                ).also { result ->
                                    when (result) {
                                        is ExportResult.Success -> {
                                            // Every video is published before the success
                                            // notification and before observers see the result.
                                            result.videoList.forEach { video ->
                                                publishManager.publish(video)
                                            }
                                            exportNotificationManager.showSuccessfulExportNotification(
                                                result
                                            )

                                            // Session data is cleared only when configured and
                                            // only after a fully successful result.
                                            if (shouldClearSessionOnFinish) {
                                                exportSessionHelper.cleanSessionData()
                                            }
                                        }

                                        is ExportResult.Error -> {
                                            exportNotificationManager.showFailedExportExportNotification()
                                        }

                                        else -> Log.w(TAG, "Unhandled state - $result")
                                    }

                                    // exportSuccess follows the prepared result, so a failure
                                    // while writing the preview or metadata files is reported as
                                    // an unsuccessful export.
                                    InternalSdkAnalytics.report(
                                        EditorInternalAnalyticsEvent.ExportFinished(
                                            info = analyticsEventList,
                                            exportSuccess = result is ExportResult.Success
                                        )
                                    )

                                    // Observers get the final result last, after publishing,
                                    // notifications and analytics are done.
                                    withContext(CoroutineDispatcherProvider.main) {
                                        _resultData.value = result
                                    }
                                }
                            }

                            is ExportFlowState.Failure -> {
                                // The failure path writes no preview or metadata files and
                                // publishes nothing.
                                exportNotificationManager.showFailedExportExportNotification()

                                InternalSdkAnalytics.report(
                                    EditorInternalAnalyticsEvent.ExportFinished(
                                        info = analyticsEventList,
                                        exportSuccess = false
                                    )
                                )

                                withContext(CoroutineDispatcherProvider.main) {
                                    // errorParser turns the first failing video's exception into
                                    // an ExportError for observers.
                                    _resultData.value = ExportResult.Error(
                                        errorParser.parse(exportedTaskException)
                                    )
                                }
                            }
                        }
                    }
                }
            } else {
                Log.w(
                    TAG,
                    "Your license has been revoked or expired. " +
                            "Please contact the vendor https://vendor.example/faq/kb-tickets/new"
                )
                // Set directly rather than posted, so observers see the license error without
                // waiting for a posted update.
                _resultData.value = ExportResult.Error(ExportError.INVALID_LICENSE)
            }
        }
    }

    /**
     * Creates exportDir if it is missing, copies the preview image to exported_preview.png and
     * writes the analytics event as JSON to exported_meta.txt, then wraps the videos, the new URIs
     * and the bundle in a Success. The file names are fixed for every export. Any exception,
     * including toFile rejecting a URI whose scheme is not file, becomes an EXPORT_RESULT_ERROR
     * instead of escaping the coroutine.
     */
    private fun prepareExportResult(
        success: ExportFlowState.Success,
        analyticsEvent: EditorInternalAnalyticsEvent.ExportFinished
    ): ExportResult {
        return try {
            val exportDirFile = exportDir.toFile()
            if (!exportDirFile.exists()) {
                exportDirFile.mkdirs()
            }
            val metaFile = File(exportDirFile, "exported_meta.txt")
            val previewImageFile = File(exportDirFile, "exported_preview.png")

            val videoList = success.videoList
            val previewUri = FileUtils.saveFile(
                inputUri = success.preview.imageUri,
                outputFile = previewImageFile
            )
            val metaUri = FileUtils.writeStringToFile(
                metaFile,
                JSONObject(eventConverter.convert(analyticsEvent)).toString()
            )
            ExportResult.Success(
                videoList = videoList,
                preview = previewUri,
                metaUri = metaUri,
                exportBundle = success.exportBundle,
            )
        } catch (e: Exception) {
            ExportResult.Error(ExportError.EXPORT_RESULT_ERROR)
        }
    }

    /**
     * The export succeeds only when there is at least one result and all of them succeeded. For
     * [success, failure(e1), failure(e2)] it returns Failure(e1). An empty list yields Failure
     * with an IllegalStateException, since there is no exception to take.
     */
    private fun transformExport(
        videoResult: List<Result<ExportedVideo>>,
        exportBundle: Bundle?,
        preview: ExportedPreview,
    ): ExportFlowState {
        val isSuccessTask =
            videoResult.isNotEmpty() && videoResult.all { taskResult -> taskResult.isSuccess }
        val state = if (isSuccessTask) {
            ExportFlowState.Success(
                videoList = videoResult.map { it.getOrThrow() },
                exportBundle = exportBundle,
                preview = preview
            )
        } else {
            val exception = videoResult.mapNotNull {
                it.exceptionOrNull()
            }.firstOrNull() ?: IllegalStateException("No exception in export video and preview tasks!")
            ExportFlowState.Failure(exception)
        }
        return state
    }

    /**
     * Cancels the job first so the progress listener stops emitting, then asks the provider to
     * halt the running export. Stopped is posted, so this can be called from any thread; it lands
     * after any value set directly on the main thread before it.
     */
    override fun stopExport(reason: ExportStopReason) {
        parentJob?.cancel()
        exportDataProvider.requestStopExport()

        _resultData.postValue(ExportResult.Stopped(reason))
    }

    private companion object {
        /**
         * Log tag for the license warning and for the branch that logs unhandled export results.
         */
        private const val TAG = "ExportFlowManager"
    }
}
