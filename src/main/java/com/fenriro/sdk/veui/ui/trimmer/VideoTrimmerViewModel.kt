package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import android.util.Range
import android.view.SurfaceHolder
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.toStack
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.NotEnoughDurationException
import com.fenriro.sdk.veui.data.OutOfRangeDurationException
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TrimmerAction
import com.fenriro.sdk.veui.domain.TrimmerParams
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * State and actions of the trimmer screen: the clips in playing order, the clip being edited
 * ([currentWindow]), the transitions between clips, the aspect and the volumes. The preview plays
 * every clip with its transitions; [performDoneAction] checks the total duration, stores the
 * session and hands the clips to the editor through [trimResult].
 */
class VideoTrimmerViewModel internal constructor(
    context: Context,
    videoDecoderFactory: VideoDecoderFactory,
    internal val editorSessionHelper: EditorSessionHelper,
    draftManager: DraftManager,
    internal val editorConfig: EditorConfig,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaDataProvider: ContentFeatureProvider<List<Uri>, Fragment>,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    private val aspectsProvider: AspectsProvider,
    hardwareClassProvider: HardwareClassProvider,
    private val vibrationManager: VibrationManager,
    val timelineDurationFormatter: DurationFormatter,
    private val videoTrimmerSessionProvider: VideoTrimmerSessionProvider,
    private val videoPlayerProvider: VideoPlayerProvider,
    audioPlayer: AudioPlayer,
    audioDurationExtractor: DurationExtractor,
    videoDurationExtractor: DurationExtractor,
    val isSingleVideoMode: Boolean,
    private val thumbAspectProvider: ThumbAspectProvider,
    private val thumbCollectorsCache: ThumbCollectorsCache,
    private val trimmerActionsProvider: TrimmerActionsProvider,
    private val editor: EditorEffects,
    private val effectsRepository: EffectsRepository,
    private val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider
) : ViewModel() {

    companion object {
        private const val TIMELINE_THUMBS_TAG = "VideoTrimmerViewModel"
        private const val SINGLE_THUMBS_TAG = "VideoTrimmerSingle"

        /**
         * A transition takes this long around the cut, half at the end of one clip and half at
         * the start of the next, shortened to the shorter clip's half.
         */
        internal const val TRANSITION_DURATION_MS = 1000L
        private const val SELECTION_VIBRATION_MS = 50L
    }

    /**
     * The result of the done action, delivered once through [Event].
     */
    sealed class TrimmerResult {
        data class Success(
            val videoRecordRanges: List<VideoRecordRange>,
            val trackData: TrackData?
        ) : TrimmerResult()

        object Progress : TrimmerResult()

        data class Failure(val reason: Exception?) : TrimmerResult()
    }

    /**
     * The clips in playing order with the transitions that join them.
     */
    data class VideoData(
        val ranges: List<VideoRecordRange>,
        val transitions: List<VisualTimedEffect>
    )

    /** What the panel under the preview shows. */
    enum class Panel { TIMELINE, TRIM, ASPECTS, TRANSITIONS }

    internal val currentVideoRecordRanges = mutableListOf<VideoRecordRange>()

    /** The transition that follows a clip, by the clip's mediaId; it moves with the clip. */
    private val transitionsAfter = mutableMapOf<ParcelUuid, TransitionEffectProvider<VisualEffectDrawable>>()

    /** The transitions as effects on the current clips, one per joined pair. */
    internal val currentTransitions: List<VisualTimedEffect>
        get() = buildTransitionEffects(currentVideoRecordRanges)

    /** Index of the clip being edited. */
    var currentWindow: Int = 0
        private set

    private var trackData: TrackData? = null

    internal var videoPlayer: VideoPlayer? = null
        private set

    private val _videoData = MutableLiveData<VideoData>()
    val videoData: LiveData<VideoData> get() = _videoData

    private val _selectedRange = MutableLiveData<VideoRecordRange?>()
    private val _splitAvailable = MutableLiveData<Boolean>()

    private val _checkableVideoThumbs =
        MediatorLiveData<List<CheckableData<VideoRecordRange>>>().apply {
            val update = CheckableVideoThumbsUpdate(this, this@VideoTrimmerViewModel)
            addSource(_videoData) { update(it) }
        }
    val checkableVideoThumbs: LiveData<List<CheckableData<VideoRecordRange>>> get() = _checkableVideoThumbs

    private val _trimmerActions =
        MediatorLiveData<List<CheckableData<TrimmerAction>>>().apply {
            val rangeUpdate = TrimmerActionsRangeUpdate(this, this@VideoTrimmerViewModel)
            val splitUpdate = TrimmerActionsSplitUpdate(this, this@VideoTrimmerViewModel)
            addSource(_selectedRange) { rangeUpdate(it) }
            addSource(_splitAvailable) { splitUpdate(it) }
        }
    val trimmerActions: LiveData<List<CheckableData<TrimmerAction>>> get() = _trimmerActions

    private val _panel = MutableLiveData(Panel.TIMELINE)
    val panel: LiveData<Panel> get() = _panel

    private val _aspects = MutableLiveData<List<CheckableData<AspectSettings>>>()
    val aspects: LiveData<List<CheckableData<AspectSettings>>> get() = _aspects

    private val _transitions = MutableLiveData<List<CheckableData<TransitionEffectProvider<EffectDrawable>>>>()
    val transitions: LiveData<List<CheckableData<TransitionEffectProvider<EffectDrawable>>>> get() = _transitions

    private val _singleTrimmerParams = MutableLiveData<TrimmerParams>()
    val singleTrimmerParams: LiveData<TrimmerParams> get() = _singleTrimmerParams

    private val _playerPositionMs = MutableLiveData(0L)
    val playerPositionMs: LiveData<Long> get() = _playerPositionMs

    private val _playerState = MutableLiveData(PlayerState.IDLE)
    val playerState: LiveData<PlayerState> get() = _playerState

    private val _trimResult = MutableLiveData<Event<TrimmerResult?>>()
    val trimResult: LiveData<Event<TrimmerResult?>> get() = _trimResult

    private val _errorMessage = MutableLiveData<Event<Int>>()
    val errorMessage: LiveData<Event<Int>> get() = _errorMessage

    private val timelineThumbs = MutableStateFlow<Map<ParcelUuid, List<Bitmap>>>(emptyMap())
    val timelineThumbBitmapData: Flow<Map<ParcelUuid, List<Bitmap>>> get() = timelineThumbs

    private val singleTrimmerThumbs = MutableStateFlow<List<Bitmap>>(emptyList())
    val singleTrimmerThumbBitmapData: Flow<List<Bitmap>> get() = singleTrimmerThumbs

    private val _timelineThumbsMeta = MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta>()
    val timelineThumbsMeta: LiveData<ThumbCollectorThread.ResultVideoThumbsMeta> get() = _timelineThumbsMeta

    private val timelineThumbsConsumer = object : VideoThumbsMessageConsumer {
        override fun handleVideoThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
            _timelineThumbsMeta.value = meta
        }
        override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
            timelineThumbs.value = timelineThumbs.value + data
        }
    }
    private val singleThumbsConsumer = object : VideoThumbsMessageConsumer {
        override fun handleVideoThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) = Unit
        override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
            singleTrimmerThumbs.value = data.values.flatten()
        }
    }

    // The handlers hold their consumers weakly, so the consumers above are kept here.
    private val timelineThumbsHandler = VideoThumbsMessageHandler(timelineThumbsConsumer)
    private val singleThumbsHandler = VideoThumbsMessageHandler(singleThumbsConsumer)
    private var timelineCollector: ThumbCollectorHandler? = null
    private var singleCollector: ThumbCollectorHandler? = null
    private var singleThumbParams: TrimmerView.ThumbParams? = null

    /** Volumes when the volume sheet opened, restored on discard. */
    private var volumesBeforeChange: Pair<Float, Float>? = null

    private val playerCallback = object : VideoPlayer.Callback {
        override fun onPlayStateChanged(state: PlayerState) {
            _playerState.postValue(state)
        }

        override fun onVideoPositionChanged(position: Int) {
            _playerPositionMs.postValue(position.toLong())
            _splitAvailable.postValue(canSplitAt(position.toLong()))
        }
    }

    private val currentAspect: AspectSettings
        get() = videoTrimmerSessionProvider.currentSession.aspect.value

    /**
     * Starts the screen with [ranges]: the transitions stored with the session are put back by
     * their place between the clips, [targetAspect] (if any) becomes the session's aspect.
     */
    fun setVideoRanges(ranges: List<VideoRecordRange>, track: TrackData?, targetAspect: AspectSettings?) {
        trackData = track
        // The volumes come from the session, as the editor reads them.
        effectsRepository.prepare()
        currentVideoRecordRanges.clear()
        currentVideoRecordRanges.addAll(ranges)
        transitionsAfter.clear()
        videoTrimmerSessionProvider.currentSession.transitions.value.forEachIndexed { index, name ->
            val clip = ranges.getOrNull(index) ?: return@forEachIndexed
            editor.transitions.find { it.provide().javaClass.simpleName == name }
                ?.let { transitionsAfter[clip.mediaId] = it }
        }
        targetAspect?.let(videoTrimmerSessionProvider::setAspectSettings)
        currentWindow = 0
        updateAspects()
        notifyRangesChanged()
    }

    /** Takes a player for [surfaceHolder] and plays the clips. */
    fun onOpen(surfaceHolder: SurfaceHolder) {
        val size = mediaSizeResolver.resolveSize(
            mediaResolutionProvider.provideOptimalTrimmerVideoSize(),
            currentAspect.aspectRatio
        )
        val player = videoPlayerProvider.getInstance(size)
        videoPlayer = player
        player.setCallback(playerCallback)
        player.setSurfaceHolder(surfaceHolder)
        player.setVolume(effectsRepository.originalVideoVolume)
        _videoData.value?.let(::playVideoWithTransitions)
    }

    /** Gives the player back; the clips stay. */
    fun onClose() {
        videoPlayer?.let(videoPlayerProvider::releaseInstance)
        videoPlayer = null
    }

    fun playVideoWithTransitions(data: VideoData) {
        val player = videoPlayer ?: return
        player.setVideoRanges(data.ranges, 0)
        player.setEffects(Effects(data.transitions.toStack()))
        playVideo()
    }

    /** The player reports PLAYING only when it becomes ready, so a play after a pause sets it here. */
    fun playVideo() {
        videoPlayer?.play(true) ?: return
        _playerState.value = PlayerState.PLAYING
    }

    fun pauseVideo() {
        videoPlayer?.pause()
    }

    fun seekTo(positionMs: Long) {
        videoPlayer?.seekTo(positionMs.toInt())
    }

    fun togglePlayback() {
        if (_playerState.value == PlayerState.PLAYING) pauseVideo() else playVideo()
    }

    /** The actions, all shown [enabled] or not; ADJUST_VOLUME only with picture-in-picture clips. */
    fun getActionList(enabled: Boolean): List<CheckableData<TrimmerAction>> =
        trimmerActionsProvider.provide(currentVideoRecordRanges.isPipApplied)
            .map { CheckableData(it, enabled) }

    /** The same actions with SPLIT shown enabled only when [splitAvailable]. */
    fun toggleActionButtons(
        actions: List<CheckableData<TrimmerAction>>,
        splitAvailable: Boolean
    ): List<CheckableData<TrimmerAction>> = actions.map {
        if (it.data == TrimmerAction.SPLIT) it.copy(checked = splitAvailable) else it
    }

    /**
     * Makes the clip at [index] the edited one and plays from its start. Returns false when it
     * already is (or the index is no clip), so the caller can finish instead.
     */
    fun thumbSelectVideo(index: Int): Boolean {
        if (index !in currentVideoRecordRanges.indices || index == currentWindow) return false
        currentWindow = index
        vibrationManager.vibrate(SELECTION_VIBRATION_MS)
        _selectedRange.value = currentVideoRecordRanges[index]
        _videoData.value?.let { CheckableVideoThumbsUpdate(_checkableVideoThumbs, this).invoke(it) }
        videoPlayer?.seekTo(clipStartMs(index).toInt())
        if (_panel.value == Panel.TRANSITIONS) updateTransitions()
        if (_panel.value == Panel.TRIM) {
            updateSingleTrimmerParams()
            loadSingleTrimmerThumbs()
        }
        return true
    }

    fun onActionClicked(action: TrimmerAction) {
        when (action) {
            TrimmerAction.ROTATE -> rotate()
            TrimmerAction.SPLIT -> split()
            TrimmerAction.TRIM -> showPanel(Panel.TRIM)
            TrimmerAction.DELETE -> delete()
            TrimmerAction.ADJUST_VOLUME -> Unit
        }
    }

    fun showPanel(panel: Panel) {
        _panel.value = if (_panel.value == panel) Panel.TIMELINE else panel
        when (_panel.value) {
            Panel.TRIM -> {
                updateSingleTrimmerParams()
                loadSingleTrimmerThumbs()
            }
            Panel.TRANSITIONS -> updateTransitions()
            Panel.ASPECTS -> updateAspects()
            else -> Unit
        }
    }

    fun rotate() {
        val clip = currentVideoRecordRanges.getOrNull(currentWindow) ?: return
        currentVideoRecordRanges[currentWindow] = clip.copy(rotation = clip.rotation.rotate())
        notifyRangesChanged()
    }

    /**
     * Cuts the clip under the player position in two at that position. Both parts must keep the
     * editor's minimum clip length, else an error is shown.
     */
    fun split() {
        val position = _playerPositionMs.value ?: 0L
        val index = windowAt(position)
        if (index < 0 || !canSplitAt(position)) {
            _errorMessage.value = Event(R.string.trimmer_error_split)
            return
        }
        val clip = currentVideoRecordRanges[index]
        val cutMs = clip.playFromMs + (position - clipStartMs(index))
        val first = clip.copy(playToMs = cutMs)
        val second = clip.copy(mediaId = ParcelUuid(UUID.randomUUID()), playFromMs = cutMs)
        currentVideoRecordRanges[index] = first
        currentVideoRecordRanges.add(index + 1, second)
        // The transition that followed the whole clip now follows its second part.
        transitionsAfter.remove(clip.mediaId)?.let { transitionsAfter[second.mediaId] = it }
        currentWindow = index
        notifyRangesChanged()
    }

    /** Removes the edited clip; the last clip cannot be removed. */
    fun delete() {
        if (currentVideoRecordRanges.size <= 1) {
            _errorMessage.value = Event(R.string.trimmer_error_delete)
            return
        }
        val removed = currentVideoRecordRanges.removeAt(currentWindow)
        transitionsAfter.remove(removed.mediaId)
        currentWindow = currentWindow.coerceAtMost(currentVideoRecordRanges.lastIndex)
        notifyRangesChanged()
    }

    /** Moves a clip; the edited clip follows it. */
    fun moveClip(fromPosition: Int, toPosition: Int) {
        if (fromPosition !in currentVideoRecordRanges.indices || toPosition !in currentVideoRecordRanges.indices) return
        val selected = currentVideoRecordRanges[currentWindow]
        currentVideoRecordRanges.add(toPosition, currentVideoRecordRanges.removeAt(fromPosition))
        currentWindow = currentVideoRecordRanges.indexOf(selected)
        notifyRangesChanged()
    }

    /**
     * The single trimmer moved its handles: the edited clip now plays [rangeMs] of its source.
     * The preview restarts once the handle is let go.
     */
    fun onTrimRangeChanged(rangeMs: Range<Long>, isInProgress: Boolean) {
        val clip = currentVideoRecordRanges.getOrNull(currentWindow) ?: return
        currentVideoRecordRanges[currentWindow] = clip.copy(playFromMs = rangeMs.lower, playToMs = rangeMs.upper)
        if (!isInProgress) notifyRangesChanged()
    }

    /**
     * Sets [provider] as the transition after the edited clip, or takes it away when it is there
     * already. The last clip has nothing to join.
     */
    fun selectTransition(provider: TransitionEffectProvider<EffectDrawable>) {
        val clip = currentVideoRecordRanges.getOrNull(currentWindow) ?: return
        if (currentWindow == currentVideoRecordRanges.lastIndex) {
            _errorMessage.value = Event(R.string.err_transition_disabled)
            return
        }
        val selected = editor.transitions.find { it.clazz == provider.clazz } ?: return
        if (transitionsAfter[clip.mediaId]?.clazz == selected.clazz) {
            transitionsAfter.remove(clip.mediaId)
        } else {
            transitionsAfter[clip.mediaId] = selected
        }
        updateTransitions()
        notifyRangesChanged()
    }

    fun selectAspect(settings: AspectSettings) {
        videoTrimmerSessionProvider.setAspectSettings(settings)
        updateAspects()
    }

    /** Appends clips picked in the gallery after the current ones, up to the editor's limit. */
    fun addFromGallery(ranges: List<VideoRecordRange>) {
        val room = editorConfig.maxMediaSources - currentVideoRecordRanges.size
        if (ranges.size > room) _errorMessage.value = Event(R.string.err_trimmer_max_videos)
        currentVideoRecordRanges.addAll(ranges.take(room.coerceAtLeast(0)))
        notifyRangesChanged()
    }

    /** Asks the gallery for as many clips as there is room for. */
    fun requestGalleryContent(context: Context): ContentFeatureProvider.Result<List<Uri>>? {
        val room = editorConfig.maxMediaSources - currentVideoRecordRanges.size
        if (room <= 0) {
            _errorMessage.value = Event(R.string.err_trimmer_max_videos)
            return null
        }
        return mediaDataProvider.requestContent(
            context,
            ProvideMediaContentContract.createBundle(OpenGalleryMode.ADD_TO_TRIMMER, room)
        )
    }

    fun handleGalleryContent(host: WeakReference<Fragment>, intent: android.content.Intent) {
        mediaDataProvider.handleResult(host, intent) {}
    }

    /** Deletes the slideshow files of a failed import: those no clip plays. */
    fun clearLastCreatedSlideshows() {
        val used = currentVideoRecordRanges.mapNotNull { it.sourceUri.path }
        editorSessionHelper.clearFiles(SlideshowFileFilter(used))
    }

    /**
     * Checks the total duration against the editor's limits, then stores the session and
     * reports the clips to go on with.
     */
    fun performDoneAction() {
        val total = currentVideoRecordRanges.calculateDuration()
        val failure = when {
            total < editorConfig.minTotalVideoDurationMs -> NotEnoughDurationException()
            total > editorConfig.maxTotalVideoDurationMs -> OutOfRangeDurationException()
            else -> null
        }
        if (failure != null) {
            _trimResult.value = Event(TrimmerResult.Failure(failure))
            return
        }
        pauseVideo()
        _trimResult.value = Event(TrimmerResult.Progress)
        val ranges = currentVideoRecordRanges.toList()
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                serializeVolumeChanges()
                serializeTransitionsAsEffects()
                editorSessionHelper.saveTrimmerSession(ranges, buildTransitionEffects(ranges))
            }
            _trimResult.value = Event(TrimmerResult.Success(ranges, trackData))
        }
    }

    // region volume

    fun getVolumeParams(): AdvancedAudioVolumeParams {
        volumesBeforeChange = effectsRepository.originalVideoVolume to effectsRepository.additionalAudioVolume
        return advancedAudioVolumeParamsProvider.provide(currentVideoRecordRanges)
    }

    fun setOriginalVolume(volume: Int) {
        effectsRepository.originalVideoVolume = volume.asSystemAudioVolume()
        videoPlayer?.setVolume(effectsRepository.originalVideoVolume)
    }

    /** The added (picture-in-picture) sound of every clip that has one. */
    fun setAdditionalVolume(volume: Int) {
        effectsRepository.additionalAudioVolume = volume.asSystemAudioVolume()
        currentVideoRecordRanges.replaceAll {
            if (it.pipApplied) it.copy(additionalAudioSourceVolume = effectsRepository.additionalAudioVolume) else it
        }
        videoPlayer?.setVideoRanges(currentVideoRecordRanges.toList(), (_playerPositionMs.value ?: 0L).toInt())
    }

    fun discardVolumeChanges() {
        volumesBeforeChange?.let { (original, additional) ->
            setOriginalVolume(original.asUserAudioVolume())
            setAdditionalVolume(additional.asUserAudioVolume())
        }
        volumesBeforeChange = null
    }

    /** Keeps the volumes in the session and plays the clips again from the start. */
    fun applyVolumeChanges() {
        volumesBeforeChange = null
        viewModelScope.launch {
            withContext(Dispatchers.IO) { serializeVolumeChanges() }
            videoPlayer?.seekTo(0)
            playVideo()
        }
    }

    internal suspend fun serializeVolumeChanges() {
        val file = editorSessionHelper.sessionParamsFile
        SessionJsonSerializer.serializeEditorEffects(
            file,
            VolumeEffectsProvider(
                SessionJsonSerializer.deserializeEditorEffects(file),
                effectsRepository.originalVideoVolume,
                effectsRepository.additionalAudioVolume
            )
        )
    }

    // endregion

    /**
     * The transitions become editor effects: the ones of an earlier pass are replaced.
     */
    internal suspend fun serializeTransitionsAsEffects() {
        effectsRepository.visualEffects()
            .filter { it.drawable.type == TRANSITION_TYPE }
            .forEach { effectsRepository.removeEffect(it.provideUuid()) }
        effectsRepository.addEffects(currentTransitions)
    }

    // region thumbnails

    /** Width to height of the timeline's thumbnails. */
    fun thumbAspectRatio(): Float = when (val aspect = thumbAspectProvider.provide()) {
        is ThumbAspect.Fixed -> aspect.aspectRatio.aspect.toFloat()
        ThumbAspect.ByVideo -> currentAspect.aspectRatio.aspect.toFloat()
    }

    /** Thumbnails of every clip for the timeline, [imagesPerScreen] of the given size a screen. */
    fun loadTimelineThumbs(imageWidth: Int, imageHeight: Int, imagesPerScreen: Int) {
        if (currentVideoRecordRanges.isEmpty()) return
        val config = ThumbRequestParams.ThumbsConfig(
            imageWidth, imageHeight, imagesPerScreen, currentVideoRecordRanges.calculateDuration()
        )
        timelineCollector?.stopCollection()
        timelineCollector = thumbCollectorsCache.getCollectorHandler(TIMELINE_THUMBS_TAG, timelineThumbsHandler) {
            timelineThumbs.value = emptyMap()
        }.apply {
            sendRequestParams(ThumbRequestParams(config, currentVideoRecordRanges.map { it.toThumbRequest() }))
            sendCollectAll()
        }
    }

    /** The single trimmer's size is known: its thumbnails follow for the edited clip. */
    fun onSingleTrimmerThumbsRequested(params: TrimmerView.ThumbParams) {
        singleThumbParams = params
        loadSingleTrimmerThumbs()
    }

    private fun loadSingleTrimmerThumbs() {
        val params = singleThumbParams ?: return
        val clip = currentVideoRecordRanges.getOrNull(currentWindow) ?: return
        val config = ThumbRequestParams.ThumbsConfig(
            params.imageWidth, params.imageHeight, params.imagesCountPerScreen, clip.durationMs
        )
        val source = ThumbRequestParams.ThumbVideoRequestParams(
            clip.mediaId, clip.sourceUri, 0L..clip.durationMs, clip.rotation
        )
        singleCollector?.stopCollection()
        singleTrimmerThumbs.value = emptyList()
        singleCollector = thumbCollectorsCache.getCollectorHandler(SINGLE_THUMBS_TAG, singleThumbsHandler).apply {
            sendRequestParams(ThumbRequestParams(config, listOf(source)))
            sendCollectAll()
        }
    }

    private fun VideoRecordRange.toThumbRequest() = ThumbRequestParams.ThumbVideoRequestParams(
        mediaId, sourceUri, playFromMs..playToMs, rotation
    )

    // endregion

    override fun onCleared() {
        timelineCollector?.stopCollection()
        singleCollector?.stopCollection()
        onClose()
        super.onCleared()
    }

    private fun notifyRangesChanged() {
        // The action set follows the clips (picture-in-picture ones add the volume action).
        if (currentVideoRecordRanges.isNotEmpty()) _trimmerActions.value = getActionList(true)
        _selectedRange.value = currentVideoRecordRanges.getOrNull(currentWindow)
        TimelineVideoDataUpdate(_videoData, this).invoke(
            VideoData(currentVideoRecordRanges.toList(), currentTransitions)
        )
        _splitAvailable.value = canSplitAt(_playerPositionMs.value ?: 0L)
        if (_panel.value == Panel.TRIM) updateSingleTrimmerParams()
    }

    private fun updateAspects() {
        val current = currentAspect
        _aspects.value = aspectsProvider.provide().allAspects.map { CheckableData(it, it == current) }
    }

    private fun updateTransitions() {
        val selected = currentVideoRecordRanges.getOrNull(currentWindow)?.let { transitionsAfter[it.mediaId] }
        _transitions.value = editor.transitions.map {
            CheckableData<TransitionEffectProvider<EffectDrawable>>(it, it.clazz == selected?.clazz)
        }
    }

    private fun updateSingleTrimmerParams() {
        val clip = currentVideoRecordRanges.getOrNull(currentWindow) ?: return
        val othersMs = currentVideoRecordRanges.calculateDuration() - clip.providePlaybackDurationMs()
        val sourceUs = TimeUnit.MILLISECONDS.toMicros(clip.durationMs)
        _singleTrimmerParams.value = TrimmerParams(
            videoSourceUri = clip.sourceUri,
            totalVideoDurationMicroSec = sourceUs,
            durationScreenScaleMicroSec = sourceUs,
            minItemDurationMicroSec = TimeUnit.MILLISECONDS.toMicros(editorConfig.trimmerMinSourceVideoDurationMs),
            availableDurationMs = (editorConfig.maxTotalVideoDurationMs - othersMs).coerceIn(0L, clip.durationMs),
            videoPositionRangeMs = Range(clip.playFromMs, clip.playToMs),
            totalThumbsCount = singleThumbParams?.imagesCountPerScreen ?: 1,
            lastImageReminderPart = 1.0
        )
    }

    /** Start of clip [index] on the played timeline, in ms. */
    private fun clipStartMs(index: Int): Long =
        currentVideoRecordRanges.take(index).calculateDuration()

    /** The clip played at [positionMs], or -1 past the end. */
    private fun windowAt(positionMs: Long): Int {
        var start = 0L
        currentVideoRecordRanges.forEachIndexed { index, range ->
            val end = start + range.providePlaybackDurationMs()
            if (positionMs in start until end) return index
            start = end
        }
        return -1
    }

    /** Both parts of a cut at [positionMs] would keep the minimum clip length. */
    private fun canSplitAt(positionMs: Long): Boolean {
        val index = windowAt(positionMs)
        if (index < 0) return false
        val local = positionMs - clipStartMs(index)
        val min = editorConfig.trimmerMinSourceVideoDurationMs
        return local >= min && currentVideoRecordRanges[index].providePlaybackDurationMs() - local >= min
    }

    /**
     * A transition effect for each clip followed by one: it runs from half its length before the
     * cut to half after, measured on the played timeline.
     */
    private fun buildTransitionEffects(ranges: List<VideoRecordRange>): List<VisualTimedEffect> {
        val effects = mutableListOf<VisualTimedEffect>()
        var cutMs = 0L
        ranges.forEachIndexed { index, range ->
            val duration = range.providePlaybackDurationMs()
            cutMs += duration
            val next = ranges.getOrNull(index + 1) ?: return@forEachIndexed
            val provider = transitionsAfter[range.mediaId] ?: return@forEachIndexed
            val half = minOf(TRANSITION_DURATION_MS / 2, duration / 2, next.providePlaybackDurationMs() / 2)
            effects += VisualTimedEffect(
                provider.provide(),
                TimeBundle(index, (duration - half).toInt()),
                (cutMs - half).toInt(),
                TimeBundle(index + 1, half.toInt()),
                (cutMs + half).toInt()
            )
        }
        return effects
    }
}

/** The effect type of transitions between clips. */
private const val TRANSITION_TYPE = 8
