/*
 * Runs the video creation flow: it opens the media gallery, turns picked URIs into video record
 * ranges, manages drafts and session resets, and starts exports. Imports run as one cancellable
 * coroutine on the IO dispatcher. That coroutine posts progress, success or failure events to a
 * LiveData that the UI observes. Session state is spread over the draft manager, effects
 * repository, camera audio track holder, thumbnail cache and player provider, and the reset
 * methods clear these together. Content observers are registered at construction and unregistered
 * in onCleared.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.SDKCompatibilityDetector
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.ExternalApiServiceInitializer
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import com.fenriro.sdk.core.ext.getMimeTypeByContentResolver
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.deleteDir
import com.fenriro.sdk.core.ui.ext.deleteIf
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.export.data.DefaultPublishManager
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.export.data.ExportVideoExternalAnalyticsEvent
import com.fenriro.sdk.export.data.ForegroundExportFlowManager
import com.fenriro.sdk.export.data.PublishManager
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.createVideoRecordRangeWithImageSource
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.ext.VideoEditorUtils
import com.fenriro.sdk.ve.flow.mediacontent.MediaContentObserver
import com.fenriro.sdk.ve.flow.session.SessionManager
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.ZenteToLauncher
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.domain.CoverProvider
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import com.fenriro.sdk.veui.ui.loading.VideoImportException
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class VideoCreationViewModel internal constructor(
    private val context: Context,
    private val mediaContentObserver: MediaContentObserver,
    val editorConfig: EditorConfig,
    val coverProvider: CoverProvider,
    val exportParamsHolder: ExportParamsHolder,
    val zenteToLauncher: ZenteToLauncher,
    private val exportFlowManager: ExportFlowManager,
    private val effectsRepository: EffectsRepository,
    private val sessionHelper: EditorSessionHelper,
    private val sdkCompatibilityDetector: SDKCompatibilityDetector,
    private val cameraAudioTrackHolder: AudioTrackHolder,
    private val videoValidator: MediaDataGalleryValidator,
    private val imageValidator: MediaDataGalleryValidator,
    publishManager: PublishManager,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    internal val loadingDialogProvider: LoadingDialogProvider,
    val draftManager: DraftManager,
    val draftsContentProvider: ContentFeatureProvider<Draft, FragmentActivity>,
    val sessionManager: SessionManager,
    private val imageToVideoMaker: ImageToVideoMaker,
    private val thumbCollectorsCache: ThumbCollectorsCache,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val externalDraftInterceptor: ExternalDraftInterceptor,
    private val captionsApiServiceInitializer: ExternalApiServiceInitializer,
    private val externalSdkAnalyticsDispatcher: ExternalSdkAnalyticsDispatcher,
    private val mediaContentProvider: ContentFeatureProvider<List<@JvmSuppressWildcards Uri>, FragmentActivity>
) : EditorBaseViewModel() {

    // Written with postValue from the import coroutine and with setValue in
    // cancelVideoImportProcess, so the latter must run on the main thread; each state is wrapped
    // in Event.
    internal val _videoImportProcess = MutableLiveData<Event<VideoImportProcess>>()

    // Holds the running import, if any. Starting a new import or cancelling cancels it, so at most
    // one import posts results at a time.
    private var videoImportJob: Job? = null

    // Forwards every value from the export flow manager's result LiveData unchanged, so observers
    // see export results through this view model.
    val exportResultData: LiveData<ExportResult> = MediatorLiveData<ExportResult>().nonNull().apply {
        addSource(exportFlowManager.resultData) { value = it }
    }

    val provideExportInBackground = exportFlowManager.provideExportInBackground

    // True for any publish manager other than DefaultPublishManager itself or its subclasses.
    val shouldPublishVideo = publishManager !is DefaultPublishManager

    // Returns true only for a Success result when the export manager is a
    // ForegroundExportFlowManager whose shouldClearSessionOnFinish is true. Any other manager type
    // gives a null cast, and the null-safe comparison with true turns that into false.
    fun forceFinishAfterExport(result: ExportResult): Boolean {
        val foregroundFlowManager = (exportFlowManager as? ForegroundExportFlowManager)
        return when (result) {
            is ExportResult.Success -> {
                foregroundFlowManager?.shouldClearSessionOnFinish == true
            }

            else -> false
        }
    }

    fun setActiveAudioTrack(track: TrackData?) {
        // The assignment runs inside a coroutine tied to the view model, so it does not happen
        // once the view model is cleared.
        viewModelScope.launch {
            cameraAudioTrackHolder.audioTrack = track
        }
    }

    // Paired with the unregister call in onCleared, so observers live exactly as long as the view
    // model.
    init {
        mediaContentObserver.registerContentObservers()
    }

    fun updateSessionEntryPoint() {
        viewModelScope.launch {
            sessionManager.updateEntryPoint()
        }
    }

    // Resets effects, the previous draft, the camera audio track, thumbnails and the player before
    // the entry point goes back to DEFAULT, leaving a blank session.
    fun discardLastSessionAndCreateNew() {
        viewModelScope.launch {
            effectsRepository.resetEffects()
            draftManager.resetPreviousDraft()
            cameraAudioTrackHolder.audioTrack = null
            thumbCollectorsCache.clearCache()
            videoPlayerProvider.clear(holdThumbCollectors = false)
            sessionManager.saveEntryPoint(EntryPoint.DEFAULT)
        }
    }

    // Media types come from the editor config: with both gallery flags off the list stays empty.
    // The selection limit is maxMediaSources. The provider's result may be null.
    fun requestMediaContent(context: Context): ContentFeatureProvider.Result<List<Uri>>? {
        val availableContentTypes = ArrayList<MediaType>()
        if (editorConfig.gallerySupportsVideo) {
            availableContentTypes.add(MediaType.Video)
        }
        if (editorConfig.gallerySupportsImage) {
            availableContentTypes.add(MediaType.Image)
        }
        val bundle = ProvideMediaContentContract.createBundle(
            mode = OpenGalleryMode.NORMAL,
            mediaContentTypes = availableContentTypes,
            maxSelectedCount = editorConfig.maxMediaSources,
            allowedVideoMimeTypes = SupportedMediaResourceType.VIDEO.supportedFormats
        )
        return mediaContentProvider.requestContent(context, bundle)
    }

    // Subtracts the current draft from the list of all drafts. For example, all = [A, B] with
    // current A leaves [B], so this is true; all = [A] with current A gives false.
    val hasDrafts: Boolean
        get() = (draftManager.allDrafts.value -
                draftManager.current.value).isNotEmpty()

    /**
     * Dispatches ExportVideoExternalAnalyticsEvent with the names of the mask effects
     *
     * @param effects - effect stack for exporting
     */
    private fun dispatchExternalEvents(effects: Effects) {
        // Only drawables that are VisualMaskEffectDrawable with a non-null name contribute to the
        // event; all other effects in the visual stack are skipped.
        externalSdkAnalyticsDispatcher.dispatch(
            ExportVideoExternalAnalyticsEvent(
                effects.visualStack.mapNotNull { (it.drawable as? VisualMaskEffectDrawable)?.name }
            )
        )
    }

    fun addCameraTrackToMusicEffects(videos: List<VideoDetails>, audioTrack: TrackData?) {
        sessionManager.addCameraTrackToMusicEffects(videos, audioTrack)
    }

    fun addTrimmedCameraTrackToMusicEffects(
        recordRanges: List<VideoRecordRange>,
        audioTrack: TrackData?
    ) {
        sessionManager.addTrimmedCameraTrackToMusicEffects(recordRanges, audioTrack)
    }

    fun resetEffectRepository() {
        effectsRepository.resetEffects()
        effectsRepository.resetVolumes()
    }

    fun stopExport(reason: ExportStopReason) {
        exportFlowManager.stopExport(reason)
    }

    fun clearMovies() {
        sessionHelper.clearMovies()
    }

    fun saveEditorSession(videoRanges: List<VideoRecordRange>) {
        sessionHelper.saveEditorSession(videoRanges)
    }

    val isDraftsMode: Boolean
        get() = sessionManager.isDraftsMode

    // Throws IllegalStateException when no export params are held. The thumbnail cache is cleared
    // at once, but the player is cleared only through doOnStart, keeping thumbnail collectors,
    // when the export actually starts.
    fun exportData(additionalData: Parcelable?) {
        val exportTaskParams =
            exportParamsHolder.exportTaskParams ?: throw IllegalStateException("Export params is null")
        exportTaskParams.additionalExportData = additionalData
        thumbCollectorsCache.clearCache()
        exportTaskParams.doOnStart = { videoPlayerProvider.clear(holdThumbCollectors = true) }
        // Analytics are dispatched right after the export is started, so they do not depend on its
        // outcome.
        exportFlowManager.startExport(exportTaskParams)
        // Analytics: dispatch external SDK event
        dispatchExternalEvents(exportTaskParams.effects)
    }

    fun clearThumbCollectorsCache() {
        thumbCollectorsCache.clearCache()
    }

    fun supportsEditor() = sdkCompatibilityDetector.supportsEditor()

    val supportsPip: Boolean
        get() = FenriroLicenseManager.getLicense().supportsPip

    // Returns the Job so the caller can wait for or cancel the draft interceptor call.
    fun exportDraft(activity: VideoCreationActivity, draft: Draft): Job =
        viewModelScope.launch {
            externalDraftInterceptor.onDraftSaved(activity, draft)
        }

    fun processSelectedResources(
        uris: List<Uri>
    ) {
        // The uris are stored first. The coroutine below reads this stored property rather than
        // the parameter.
        videoImportSources = uris
        videoImportJob?.cancel()

        // Any exception that escapes the import, including NoSpaceLeftException below, becomes a
        // Failure with isCancelled false. Cancellation exceptions do not reach this handler.
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, ex ->
            _videoImportProcess.postValue(Event(VideoImportProcess.Failure(ex, false)))
        }

        videoImportJob =
            viewModelScope.launch(CoroutineDispatcherProvider.IO + coroutineExceptionHandler) {
                var importedMediaCounter = 0
                // Maps each uri to a resource type through the content resolver's MIME type. When
                // no MIME type is found, an empty string is passed to the lookup; types other than
                // PICTURE and VIDEO produce null ranges later.
                val urisToMimeTypes = videoImportSources.associateWith {
                    SupportedMediaResourceType.findTypeByMimeType(
                        it.getMimeTypeByContentResolver(
                            context
                        ) ?: ""
                    )
                }
                // InProgress events are posted only when at least one picture is present;
                // video-only imports go straight to Success or Failure.
                val containsAnyPictures = urisToMimeTypes.values.contains(SupportedMediaResourceType.PICTURE)

                if (containsAnyPictures) {
                    _videoImportProcess.postValue(Event(VideoImportProcess.InProgress()))
                }

                // Videos add nothing to the estimate; each picture adds
                // slideShowSourceVideoDurationMs. For example, two pictures and one video with a
                // 3000 ms slideshow duration give 6000 ms.
                val expectedTotalVideoLengthMs = videoImportSources.fold(0L) { acc, uri ->
                    val lengthMs = when (urisToMimeTypes.getValue(uri)) {
                        SupportedMediaResourceType.VIDEO -> 0L
                        SupportedMediaResourceType.PICTURE -> editorConfig.slideShowSourceVideoDurationMs
                        else -> 0L
                    }
                    acc + lengthMs
                }

                // Throwing here skips all conversion; the exception handler turns it into a
                // Failure event.
                if (!sessionHelper.hasEnoughSpace(expectedTotalVideoLengthMs)) {
                    throw NoSpaceLeftException()
                }
                // coroutineScope waits for every async child. awaitAll returns results in the
                // order of videoImportSources, so the ranges keep the user's selection order. If
                // one child throws, the others are cancelled.
                val calculateVideoRecordRanges = coroutineScope {
                    videoImportSources.map { uri ->
                        async(CoroutineDispatcherProvider.IO) {
                            // Each source is validated with the validator for its type and
                            // converted only when the result is VALID_FILE. Any other validation
                            // result, or an unknown type, yields null.
                            val result = when (urisToMimeTypes.getValue(uri)) {
                                SupportedMediaResourceType.PICTURE -> {
                                    val validationResult = imageValidator.getValidationResult(uri)
                                    when (validationResult) {
                                        MediaValidationResultType.VALID_FILE -> {
                                            val pictureInsideFile =
                                                imageToVideoMaker.createFromUri(uri)
                                            // createFromUri may return null, in which case this
                                            // source produces no range.
                                            pictureInsideFile?.let {
                                                createVideoRecordRangeWithImageSource(
                                                    it,
                                                    uri
                                                )
                                            }
                                        }

                                        else -> null
                                    }
                                }

                                SupportedMediaResourceType.VIDEO -> {
                                    val validationResult = videoValidator.getValidationResult(uri)
                                    when (validationResult) {
                                        MediaValidationResultType.VALID_FILE -> {
                                            VideoEditorUtils.createVideoRecordRange(
                                                uri,
                                                context,
                                                isFromCamera = false,
                                                isFromGallery = true
                                            )
                                        }

                                        else -> null
                                    }
                                }

                                else -> null
                            }

                            // Counts finished sources whether or not they produced a range. With
                            // three sources, the second one gives 2 / 3 * 100 = 66.67, which
                            // rounds to 67.
                            ++importedMediaCounter
                            if (containsAnyPictures) {
                                val progress = (
                                    importedMediaCounter.toFloat() / videoImportSources.size * 100
                                ).roundToInt()
                                _videoImportProcess.postValue(Event(VideoImportProcess.InProgress(progress)))
                            }
                            result
                        }
                    }.awaitAll()
                }
                // Sources that failed validation or conversion are dropped here rather than
                // failing the whole import.
                val nonNullVideoRangeRecords = calculateVideoRecordRanges.filterNotNull()

                // The import fails only when no source produced a range; a partial result still
                // counts as Success.
                val result: VideoImportProcess = if (nonNullVideoRangeRecords.isEmpty()) {
                    // TODO may be add advanced exception processing
                    VideoImportProcess.Failure(VideoImportException(), false)
                } else {
                    VideoImportProcess.Success(VideoRangeList(nonNullVideoRangeRecords))
                }

                _videoImportProcess.postValue(Event(result))
            }
    }

    // Flattens the ranges into uris. Each range adds its sourceUri, followed by its imageSourceUri
    // when present. For example, a picture range and a video range give [picSource, picImage,
    // videoSource].
    fun getListOfMedias(listOfVideoRecords: List<VideoRecordRange>): List<Uri> {
        return mutableListOf<Uri>().apply {
            for (videoRange in listOfVideoRecords) {
                add(videoRange.sourceUri)
                videoRange.imageSourceUri?.let {
                    add(it)
                }
            }
        }
    }

    // Stops both the coroutine and any image-to-video conversion in progress, then reports a
    // Failure with no cause. isCancelled distinguishes a user cancel from a stop caused by the
    // screen.
    fun cancelVideoImportProcess(isCancelled: Boolean) {
        videoImportJob?.cancel()
        imageToVideoMaker.cancelCreateVideo()
        _videoImportProcess.value = Event(VideoImportProcess.Failure(isCancelled = isCancelled))
    }

    // Deletes the movies, camera and slideshow directories. In the audio directory it keeps only
    // the file whose path matches recentTrackData; with null, every file with a path is deleted.
    fun clearCurrentSession(recentTrackData: TrackData?) {
        val draftStorageProvider = draftManager.getStorageProvider()
        draftStorageProvider.moviesDir.deleteDir()
        draftStorageProvider.audioDir.listFiles()?.deleteIf {
            it.path != recentTrackData?.localUri?.path
        }
        draftStorageProvider.cameraDir.deleteDir()
        draftStorageProvider.slideshowDir.deleteDir()
        cameraAudioTrackHolder.audioTrack = null
        // When the current draft has a parent, it is replaced by a copy with no parent, so the new
        // session is no longer linked to that draft.
        with(draftManager.current.value) {
            if (parent != null) {
                draftManager.update(draft = copy(parent = null))
            }
        }
        // Thumbnails, the player and the entry point are reset the same way as in
        // discardLastSessionAndCreateNew, but synchronously here.
        thumbCollectorsCache.clearCache()
        videoPlayerProvider.clear(holdThumbCollectors = false)
        sessionManager.saveEntryPoint(EntryPoint.DEFAULT)
    }

    fun handleMediaData(
        hostFragmentActivity: WeakReference<FragmentActivity>,
        intent: Intent,
        block: (mediaData: List<Uri>?) -> Unit
    ) {
        mediaContentProvider.handleResult(hostFragmentActivity, intent, block)
    }

    val recentMusicTrack: TrackData?
        get() = cameraAudioTrackHolder.audioTrack

    // Marks the export flow manager inactive so a finished export no longer counts as the active
    // flow.
    fun refreshExportFlow() {
        exportFlowManager.setInactive()
    }

    private fun loadLastSession(fromDraft: Boolean, isEditorNotInitialized: Boolean) {
        sessionManager.loadLastSession(fromDraft, isEditorNotInitialized)
    }


    // The captions service is initialized from the launch extras only when the license supports
    // closed captions.
    fun onCreate(extras: Bundle) {
        if (FenriroLicenseManager.getLicense().supportsClosedCaptions) {
            captionsApiServiceInitializer.initialize(extras)
        }
    }

    // Leaving the screen during import cancels it with isCancelled false, so it is reported
    // differently from a user cancel.
    fun onStop(viewState: VideoCreationActivity.ViewState) {
        if (viewState is VideoCreationActivity.ViewState.ImportVideo) {
            cancelVideoImportProcess(isCancelled = false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        mediaContentObserver.unregisterContentObservers()
    }

    // Ranges are built from the given uris before the session is cleared; uris for which no range
    // can be created are skipped. A fresh draft then becomes current, and the given entry point is
    // saved.
    fun preparePredefinedRecords(
        videos: Array<Uri>,
        entryPoint: EntryPoint
    ): List<VideoRecordRange> {
        val predefinedRecords = mutableListOf<VideoRecordRange>()
        videos.forEach { uri ->
            VideoEditorUtils.createVideoRecordRange(
                uri,
                context,
                isFromCamera = false,
                isFromGallery = true
            )?.let {
                predefinedRecords.add(it)
            }
        }
        clearCurrentSession(null)
        with(draftManager) { setCurrentDraft(addNewDraft()) }
        sessionManager.saveEntryPoint(entryPoint)
        return predefinedRecords
    }

    // Same reset and fresh current draft as preparePredefinedRecords, without changing the entry
    // point afterwards.
    fun prepareBeforeOpeningOfGallery() {
        clearCurrentSession(null)
        with(draftManager) { setCurrentDraft(addNewDraft()) }
    }

    // Loads the last session as a non-draft session.
    fun restoreSession(isEditorNotInitialized: Boolean) {
        loadLastSession(false, isEditorNotInitialized)
    }

    // Nothing happens if the selected draft's directory is missing. Otherwise the player and
    // effects are reset. A previous current draft that has a parent and is not the selected one is
    // deleted. A copy of the selected draft becomes current, so edits go to the copy. The session
    // is then loaded in draft mode.
    fun setCurrentDraft(selectedDraft: Draft, isEditorNotInitialized: Boolean) {
        if (selectedDraft.dir.exists()) {
            videoPlayerProvider.clear(holdThumbCollectors = false)
            effectsRepository.resetEffects()
            draftManager.resetPreviousDraft()
            val prevCurrent = draftManager.current.value
            if (prevCurrent.parent != null && !prevCurrent.sameAs(selectedDraft)) {
                draftManager.delete(prevCurrent)
            }
            val copiedCurrent =
            draftManager.copy(selectedDraft)
            draftManager.setCurrentDraft(copiedCurrent)
            updateSessionEntryPoint()
            loadLastSession(true, isEditorNotInitialized)
        }
    }

    // Three states for a draft export: finished, failed with a cause, or still running.
    sealed class DraftExportProcess {
        object Success : DraftExportProcess()
        data class Failure(val cause: Throwable) : DraftExportProcess()
        object InProgress : DraftExportProcess()
    }

    // Readable from outside but set only by processSelectedResources, so it always holds the last
    // list passed for import.
    var videoImportSources: List<Uri> = emptyList()
        private set
    val videoImportProcess: LiveData<Event<VideoImportProcess>>
        get() = _videoImportProcess


    // Failure carries a null cause when the import is cancelled through cancelVideoImportProcess.
    // InProgress defaults to 0, which is used for the first event before any source finishes.
    sealed class VideoImportProcess {
        data class Success(val videoRangeList: VideoRangeList) : VideoImportProcess()
        data class Failure(
            val cause: Throwable? = null,
            val isCancelled: Boolean
        ) : VideoImportProcess()

        data class InProgress(
            val progress: Int = 0
        ) : VideoImportProcess()
    }

    companion object {
        private const val TAG = "VideoCreationViewModel"
    }
}
