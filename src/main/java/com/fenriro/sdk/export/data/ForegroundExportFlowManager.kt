/*
 * Runs a video export in the foreground and reports each stage to observers through LiveData.
 * After a license check, startExport launches one coroutine that requests a preview, then the
 * export with a progress listener, then an extra bundle. It folds the results into a success or
 * failure state. On success it writes the preview and a JSON metadata file into exportDir, hands
 * each video to the publish manager and may clear the session. Every LiveData write inside the
 * coroutine switches to the main dispatcher, while stopExport cancels the same parent job and uses
 * postValue.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import org.json.JSONObject

internal class ForegroundExportFlowManager(
    private val exportDataProvider: ExportDataProvider,
    private val exportSessionHelper: ExportSessionHelper = EmptyExportSessionHelper(),
    private val exportDir: Uri,
    val shouldClearSessionOnFinish: Boolean = false,
    private val publishManager: PublishManager,
    private val errorParser: ExportErrorParser,
    private val exportBundleProvider: ExportBundleProvider,
    private val eventConverter: InternalSdkAnalytics.InternalAnalyticsEventConverter
) : ExportFlowManager {
    /**
     * Reports false, since the export runs in the coroutine scope held by this instance.
     */
    override val provideExportInBackground = false

    /**
     * Starts as Inactive so observers see a defined state before any export begins; resultData
     * below exposes it read-only.
     */
    private val _resultData = MutableLiveData<ExportResult>(ExportResult.Inactive)
    override val resultData: LiveData<ExportResult>
        get() = _resultData

    /**
     * One scope on the default dispatcher is reused for every export; parentJob tracks the current
     * run so that a new start or stopExport can cancel it.
     */
    private var scope: CoroutineScope = CoroutineScope(CoroutineDispatcherProvider.default)
    private var parentJob: Job? = null

    override fun setInactive() {
        _resultData.value = ExportResult.Inactive
    }

    override fun startExport(exportTaskParams: ExportTaskParams) {
        // Export runs only while the license is valid
        FenriroLicenseManager.getLicenseState { licenseValid ->
            if (licenseValid) {
                // Cancels any earlier run before the new job is tracked, so only the latest export
                // is referenced by parentJob.
                parentJob?.cancel()
                parentJob = scope.launch {
                    withContext(CoroutineDispatcherProvider.main) {
                        // An empty Uri signals that work has begun before any preview exists.
                        _resultData.value = ExportResult.Progress(Uri.EMPTY)
                    }

                    val doOnStartAction = exportTaskParams.doOnStart
                    doOnStartAction?.apply { invoke() }
                    // Cleared after the call so that reusing the same params object does not run
                    // the start action again.
                    exportTaskParams.doOnStart = null

                    val deferredPreview = exportDataProvider.requestPreviewAsync(exportTaskParams)
                    val previewResult = deferredPreview.await()

                    if (previewResult.isFailure) {
                        withContext(CoroutineDispatcherProvider.main) {
                            _resultData.value = ExportResult.Error(ExportError.PREVIEW_ERROR)
                        }
                        // Cancels this very job, so the coroutine ends at its next suspension
                        // point.
                        parentJob?.cancel()
                    } else {
                        val preview = previewResult.getOrThrow()

                        withContext(CoroutineDispatcherProvider.main) {
                            _resultData.value = ExportResult.Progress(preview.imageUri)
                        }

                        // Keeps the last progress value and audio Uri so each callback can
                        // republish a full Progress snapshot; for example, after
                        // onProgressChanged(40) and then onAudioEncoded, observers get the preview
                        // Uri, the audio Uri and 40.
                        val exportListener = object : ExportProgressListener {
                            var currentProgress = 0
                            var exportedAudioUri: Uri? = null
                            override fun onProgressChanged(progress: Int) {
                                currentProgress = progress
                                notifyProgressResult()
                            }

                            override fun onAudioEncoded(file: File) {
                                exportedAudioUri = Uri.fromFile(file)
                                notifyProgressResult()
                            }

                            private fun notifyProgressResult() {
                                // Drops updates once the job is no longer active, so callbacks
                                // arriving after cancellation or completion post no more progress.
                                if (parentJob?.isActive == true) {
                                    scope.launch(CoroutineDispatcherProvider.main) {
                                        _resultData.value = ExportResult.Progress(
                                            preview.imageUri,
                                            exportedAudioUri,
                                            currentProgress
                                        )
                                    }
                                }
                            }
                        }
                        val deferredExportResult = exportDataProvider.requestExportAsync(exportTaskParams, exportListener)
                        val exportResult = deferredExportResult.await()

                        // exportResult is a list, so info and result are split element by element;
                        // additionalExportData feeds both the bundle and the analytics events.
                        val additionalExportData = exportResult.map { it.info }
                        // Bundle creation starts before the video results are unwrapped and is
                        // awaited only afterwards.
                        val deferredExportBundle = exportBundleProvider.createBundleAsync(exportTaskParams.additionalExportData, additionalExportData)
                        val videoResult = exportResult.map { it.result }

                        val exportBundle = deferredExportBundle.await()
                        // Success needs at least one video and no failed entry; anything else goes
                        // to the Failure branch.
                        when (val exportFlowState = transformExport(videoResult, exportBundle, preview)) {
                            is ExportFlowState.Success -> {

                                val exportData = prepareExportResult(
                                    exportFlowState,
                                    EditorInternalAnalyticsEvent.ExportFinished(additionalExportData, true))

                                // Writing the preview or meta file can turn the state into an
                                // Error, so videos are published only while the result is still
                                // Success.
                                if (exportData is ExportResult.Success) {
                                    exportData.videoList.forEach { videoExport ->
                                        publishManager.publish(videoExport)
                                    }
                                }

                                // Session data is removed only for a successful result, and only
                                // when the constructor flag asks for it.
                                if (exportData is ExportResult.Success && shouldClearSessionOnFinish) {
                                    exportSessionHelper.cleanSessionData()
                                }
                               // The reported success flag follows the prepared result, so a
                               // file-writing failure is reported as false.
                               InternalSdkAnalytics.report(
                                    EditorInternalAnalyticsEvent.ExportFinished(
                                        additionalExportData,
                                        exportData is ExportResult.Success
                                    )
                                )

                                withContext(CoroutineDispatcherProvider.main) {
                                    _resultData.value = exportData
                                }
                            }
                            is ExportFlowState.Failure -> {
                                InternalSdkAnalytics.report(
                                    EditorInternalAnalyticsEvent.ExportFinished(
                                        additionalExportData,
                                        false
                                    )
                                )
                                withContext(CoroutineDispatcherProvider.main) {
                                    // The exception from the first failed video, or the fallback
                                    // from transformExport, is mapped to an ExportError for
                                    // observers.
                                    _resultData.value =
                                        ExportResult.Error(errorParser.parse(exportFlowState.exportedTaskException))
                                }
                            }
                        }
                    }
                }
            } else {
                Log.w(TAG, "Your license has been revoked or expired. Please contact Example Corp https://support.example/tickets/new")
                // No job is launched when the license check fails; observers get INVALID_LICENSE
                // instead.
                _resultData.value = ExportResult.Error(ExportError.INVALID_LICENSE)
            }
        }
    }

    /**
     * Cancels the local job, asks the provider to stop its own export work, then posts Stopped;
     * postValue lets this be called from any thread.
     */
    override fun stopExport(reason: ExportStopReason) {
        parentJob?.apply { cancel() }
        exportDataProvider.requestStopExport()
        _resultData.postValue(ExportResult.Stopped(reason))
    }

    /**
     * Succeeds only if the list is non-empty and every entry succeeded. For example, three
     * successes give Success with three videos. A list of one success and one failure gives
     * Failure carrying that failure's exception, and an empty list gives Failure with an
     * IllegalStateException.
     */
    private fun transformExport(
        videoResult: List<Result<ExportedVideo>>,
        exportBundle: Bundle?,
        previewResult: Any
    ): ExportFlowState {
        if (videoResult.isNotEmpty() && videoResult.all { it.isSuccess }) {
            val videoList = videoResult.map { it.getOrThrow() }
            // Callers must pass an ExportedPreview; startExport passes the preview it unwrapped
            // earlier.
            val preview = previewResult as ExportedPreview
            return ExportFlowState.Success(videoList, exportBundle, preview)
        } else {
            val throwable =
                videoResult.mapNotNull { it.exceptionOrNull() }.firstOrNull() ?: IllegalStateException(
                    "No exception in export video and preview tasks!"
                )
            return ExportFlowState.Failure(throwable)
        }
    }

    /**
     * Copies the preview and writes the analytics event as JSON into exportDir, then returns
     * Success with the new file Uris plus the videos and bundle; any exception in these steps
     * becomes EXPORT_RESULT_ERROR.
     */
    private fun prepareExportResult(exportFlowState: ExportFlowState.Success, event: EditorInternalAnalyticsEvent.ExportFinished): ExportResult {
        return try {
            // toFile accepts only a file-scheme Uri and throws otherwise, which lands in the catch
            // below.
            val targetFile = exportDir.toFile()
            if (!targetFile.exists()) {
                targetFile.mkdirs()
            }

            // Both output files use fixed names inside exportDir.
            val metaFile = File(targetFile, "exported_meta.txt")
            val previewFile = File(targetFile, "exported_preview.png")

            val videoList = exportFlowState.videoList
            val newPreviewFileUri = FileUtils.saveFile(exportFlowState.preview.imageUri, previewFile)
            val metaData = eventConverter.convert(event)
            // The converted event is serialized into a single JSON string before being written.
            val metaDataString = JSONObject(metaData).toString()
            val newMetaFileUri = FileUtils.writeStringToFile(metaFile, metaDataString)

            ExportResult.Success(
                videoList,
                newPreviewFileUri,
                newMetaFileUri,
                exportFlowState.exportBundle
            )
        } catch (e: Exception) {
            ExportResult.Error(ExportError.EXPORT_RESULT_ERROR)
        }
    }

    companion object {
        private const val TAG = "ExportFlowManager"
    }
}
