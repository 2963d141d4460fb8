/*
 * Runs the cover-picking screen, where the cover is either a frame from the edited video or a
 * photo from the gallery. setup attaches a pooled VideoPlayer to a surface, and setVideoPosition
 * seeks it. takeCover either reports the chosen photo or asks the player for a screenshot, whose
 * saved uri comes back through videoPlayerCallback. setThumbParams asks a cached thumb collector
 * for timeline thumbnails, and the results arrive through the VideoThumbsMessageConsumer methods.
 * releaseResources stops that collection and returns the player to its provider.
 */
package com.fenriro.sdk.veui.ui.cover

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.ext.isNullOrEmpty
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread.ResultVideoThumbsMeta
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.domain.CoverDataState
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class CoverImageViewModel(
    private val context: Context,
    val editorConfig: EditorConfig,
    private val sessionHelper: EditorSessionHelper,
    private val exportParamsHolder: ExportParamsHolder,
    private val mediaDataGalleryValidator: MediaDataGalleryValidator,
    private val videoPlayerProvider: VideoPlayerProvider,
    val actionHandler: ActionHandler,
    private val thumbCollectorsCache: ThumbCollectorsCache
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    companion object {
        const val TAG = "CoverImageViewModel"
    }

    /**
     * Set to true only by onExternalPhotoChosen after the validator accepts the file, and reset by
     * clearSelectionOfExternalImage. While it is true, removeExternalPhoto keeps the gallery
     * photo.
     */
    var isPhotoFromGallery: Boolean = false
        private set


    /**
     * Last requested seek position. setup reapplies it to a newly bound player, so the chosen
     * frame survives a surface being recreated.
     */
    private var currentPositionMs = 0L

    private var videoPlayer: VideoPlayer? = null

    /**
     * Starts as Stopped, so observers see a defined state before any cover request.
     */
    private val _videoCoverData = MutableLiveData<Event<CoverDataState>>(
        Event(CoverDataState.Stopped)
    )

    /**
     * Uri.EMPTY here means no cover is chosen yet. takeCover uses this to choose between returning
     * the photo and taking a screenshot.
     */
    private val _externalPhotoData = MutableLiveData(CoverData(Uri.EMPTY))

    private val _thumbnailsMetaData = MutableLiveData<ResultVideoThumbsMeta>()
    private var thumbnailsStartIndices: Map<ParcelUuid, Int> = emptyMap()

    /**
     * With replay of 1 and DROP_OLDEST, tryEmit never fails for lack of buffer, and a collector
     * that starts late still gets the latest list.
     */
    private val _thumbnailsBitmapData = MutableSharedFlow<List<Bitmap>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private var thumbsCollectorHandler: ThumbCollectorHandler? = null

    private val thumbsCollectorMessageHandler = VideoThumbsMessageHandler(this)

    private fun stopVideoThumbsThread() {
        thumbsCollectorHandler?.stopCollection()
    }


    data class CoverData(val uri: Uri, val isFromGallery: Boolean = false)

    /**
     * Clears the chosen photo uri and resets the gallery flag
     */
    fun clearSelectionOfExternalImage() {
        _externalPhotoData.value = CoverData(Uri.EMPTY)
        isPhotoFromGallery = false
    }

    val externalPhotoData: LiveData<CoverData>
        get() = _externalPhotoData

    val thumbnailsBitmapData: SharedFlow<List<Bitmap>>
        get() = _thumbnailsBitmapData.asSharedFlow()

    val thumbnailsMetaData: LiveData<ResultVideoThumbsMeta>
        get() = _thumbnailsMetaData

    val videoCoverData: LiveData<Event<CoverDataState>>
        get() = _videoCoverData


    private val videoPlayerCallback: VideoPlayer.Callback = object : VideoPlayer.Callback {
        override fun onScreenshotTaken(bmp: Bitmap) {
            // A failed save yields Uri.EMPTY. postValue is used so the result is delivered even if
            // the player calls back off the main thread.
            val imageUri = sessionHelper.saveCoverPicture(bmp) ?: Uri.EMPTY
            _externalPhotoData.postValue(CoverData(imageUri))
            _videoCoverData.postValue(Event(CoverDataState.Success(imageUri)))
        }

        override fun onVideoPlaybackError(error: PlaybackError) {
            Log.w(TAG, "Player error: Error while playing/seeking video or audio. Event = $error")
        }
    }

    override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        // Joins the per-track lists into one list, in the order the map iterates its entries.
        _thumbnailsBitmapData.tryEmit(data.values.flatten())
    }

    override fun handleVideoThumbsMeta(result: ResultVideoThumbsMeta) {
        //calculate thumbnails count before every track
        val startIds =
            listOf(0) + result.videoRangesThumbsMeta.drop(1).map { it.thumbsCount }
                .runningReduce(Int::plus)
        //linking uuid with thumb index
        thumbnailsStartIndices = result.videoRangesThumbsMeta.map { it.uuid }.zip(startIds).toMap()

        // setValue rather than postValue, so this callback has to arrive on the main thread.
        _thumbnailsMetaData.value = result
    }

    /**
     * Returns true when nothing was picked (null or empty uri), so a cancelled pick is not
     * reported as a failure. Returns false only when the validator rejects the file. Otherwise the
     * file is copied into the cache dir and that copy becomes the cover.
     */
    fun onExternalPhotoChosen(source: Uri?, contentResolver: ContentResolver): Boolean {
        if (source == null || source.isNullOrEmpty()) {
            return true
        }
        if (mediaDataGalleryValidator.getValidationResult(source) != MediaValidationResultType.VALID_FILE) {
            return false
        }
        isPhotoFromGallery = true

        //copy picture and use it as a final one
        _externalPhotoData.value = CoverData(
            uri = sessionHelper.saveExternalFile(source, context.cacheDir, contentResolver) ?: Uri.EMPTY,
            isFromGallery = true
        )

        return true
    }

    /**
     * Stops thumb collection, detaches the surface and hands the player back to the provider.
     * Clearing the field makes the next setup request a new instance instead of returning early.
     */
    fun releaseResources(surfaceHolder: SurfaceHolder) {
        stopVideoThumbsThread()
        videoPlayer?.clearSurfaceHolder(surfaceHolder)
        videoPlayer?.let {
            videoPlayerProvider.releaseInstance(it)
        }
        videoPlayer = null
    }

    /**
     * Clears only a cover that did not come from the gallery. The seek position always goes back
     * to the start.
     */
    fun removeExternalPhoto() {
        if (!isPhotoFromGallery) {
            _externalPhotoData.value = CoverData(Uri.EMPTY)
        }
        currentPositionMs = 0
    }

    /**
     * Does nothing without export task params. Any running collection is stopped before the new
     * request. Each video range is turned into a request carrying its media id, source uri, play
     * range and rotation. The handler comes from the cache under TAG, and request params are sent
     * before the collect-all command.
     */
    fun setThumbParams(maxThumbsCount: Int) {

        val exportTaskParams = exportParamsHolder.exportTaskParams ?: return

        stopVideoThumbsThread()

        val thumbsConfig = ThumbRequestParams.ThumbsConfig(
            thumbHeight = 0,
            thumbWidth = 0,
            maxThumbsCount = maxThumbsCount,
            timeIntervalUs = Long.MAX_VALUE
        )

        val videoRanges = exportTaskParams.videoRanges.data.map {
            ThumbRequestParams.ThumbVideoRequestParams(
                uuid = it.mediaId,
                videoUri = it.sourceUri,
                range = LongRange(it.playFromMs, it.playToMs),
                rotation = it.rotation
            )
        }

        val requestParams = ThumbRequestParams(
            thumbsConfig = thumbsConfig,
            videoRanges = videoRanges
        )

        thumbsCollectorHandler =
            thumbCollectorsCache.getCollectorHandler(TAG, thumbsCollectorMessageHandler)

        thumbsCollectorHandler?.sendRequestParams(requestParams)
        thumbsCollectorHandler?.sendCollectAll()
    }

    fun setVideoPosition(currentPositionMs: Long) {
        // The position is stored even when no player exists, so setup can apply it later.
        this.currentPositionMs = currentPositionMs
        videoPlayer?.seekTo(currentPositionMs.toInt())
    }

    /**
     * Returns early without export params, or when the current player is already prepared, so
     * repeated surface callbacks do not rebind it. A new instance sized to coverFrameSize is
     * configured only if it reports itself prepared. Its ranges start at 0, then it seeks to the
     * remembered position.
     */
    fun setup(surfaceHolder: SurfaceHolder) {

        val exportTaskParams = exportParamsHolder.exportTaskParams ?: return

        if (videoPlayer?.isPrepared == true) {
            return
        }

        videoPlayer = videoPlayerProvider.getInstance(
            exportTaskParams.coverFrameSize
        ).also { player ->
            if (player.isPrepared) {
                player.enableObjectEffects(true)
                player.setCallback(videoPlayerCallback)
                player.setSurfaceHolder(surfaceHolder)
                player.setEffects(exportTaskParams.effects)
                player.setVideoRanges(ranges = exportTaskParams.videoRanges.data, positionMs = 0)
                setVideoPosition(currentPositionMs)
            } else {
                Log.w(TAG, "Player is not initialized")
            }
        }
    }

    /**
     * Resets the cover state so the screen leaves its progress display.
     */
    fun stopCoverProgress() {
        _videoCoverData.value = Event(CoverDataState.Stopped)
    }

    /**
     * A chosen photo is reported as Success at once. Without a player the result is Failed.
     * Otherwise Progress is shown, and the final Success comes from onScreenshotTaken.
     */
    fun takeCover() {
        val uri = (externalPhotoData.value ?: CoverData(Uri.EMPTY))

        if (uri.uri != Uri.EMPTY) {
            _videoCoverData.value = Event(CoverDataState.Success(uri.uri))
            _externalPhotoData.value = uri
            return
        }

        if (videoPlayer == null) {
            _videoCoverData.value = Event(CoverDataState.Failed)
        } else {
            _videoCoverData.value = Event(CoverDataState.Progress)

            videoPlayer?.takeScreenshot()
        }
    }

}
