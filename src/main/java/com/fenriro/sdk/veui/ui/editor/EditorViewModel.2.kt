package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.ParcelUuid
import android.util.Size
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.jallalio.JallaLioTypeface
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.JallaLioTypefaceProvider
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Stack
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext

class EditorViewModel(
    private val context: Context,
    /**
     * Ar effects data
     */
    val arEffectHandler: EditorAREffectHandler,
    /**
     * Editor session helper
     */
    val sessionHelper: EditorSessionHelper,
    val stickerLoader: StickerLoader,
    private val maskRenderFactory: IMaskRendererFactory,
    private val editorConfig: EditorConfig,
    val editorEffects: EditorEffects,
    private val stickerKeyProvider: StickerKeyProvider,
    val typefaceProvider: JallaLioTypefaceProvider,
    override val mediaSizeResolver: MediaSizeResolver,
    override val mediaResolutionProvider: MediaResolutionProvider,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val objectEffectEditorFeatureProvider: ObjectEffectEditorFeatureProvider,
    private val effectsRepository: EffectsRepository,
    private val exportParamsHolder: ExportParamsHolder,
    val draftManager: DraftManager,
    private val confirmationDialogProvider: ConfirmationDialogProvider,
    private val colorGenerator: ColorGenerator,
    override val draftConfig: DraftConfig,
    override val playerScaleType: PlayerScaleType,
    val sessionProvider: EditorSessionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val thumbCollectorsCache: ThumbCollectorsCache,
    private val thumbAspectProvider: ThumbAspectProvider,
    override val backDialogProvider: PopUpDialogProvider,
    val captionsProcess: CaptionsProcess,
    private val autoCutMusicHelper: AutoCutMusicHelper,
    override val autoCutConfigured: Boolean,
    private val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider,
    override val musicDataExtractor: MusicDataExtractor,
    private val audioPlayer: AudioPlayer,
    private val durationFormatter: DurationFormatter,
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    override val trackDataValidator: TrackDataValidator,
    override val textStyles: TextStyles,
    override val textRenderManager: TextRenderManager
) : EditorBaseViewModel(),
    VideoThumbsMessageConsumer {

    // Visual and time effects require both the config flag and at least one effect group. Mask
    // effects require the config flag and renderer support.
    private val supportsVisualEffects =
        editorConfig.editorSupportsVisualEffects && editorEffects.visual.isNotEmpty()
    private val supportsTimeEffects =
        editorConfig.editorSupportsTimeEffects && editorEffects.time.isNotEmpty()
    private val supportsMaskEffects = editorConfig.editorSupportsMaskEffects
            && maskRenderFactory.supportsMaskRendering()

    private val _recommendedSoundsVolume: MutableLiveData<AdvancedAudioVolumeParams> =
        MutableLiveData()

    private var currentVideoRecordRanges: List<VideoRecordRange> = emptyList()

    // Built on first access, not at construction. The flattening then runs once on IO and is
    // cancelled together with viewModelScope.
    private val visualEffectsAsync: Deferred<List<Effect>> by lazy {
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            editorEffects.visual.flatMap { it.effects }
        }
    }

    private val timeEffectsAsync: Deferred<List<Effect>> by lazy {
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            editorEffects.time.flatMap { it.effects }
        }
    }

    private val _trackCurrentPosition: MutableLiveData<Long> = MutableLiveData(0L)
    private val effectErrorData = arEffectHandler.effectErrorData

    private var effectsSerializationEnabled = true
    // Atomic, because it is read in the effects callback, which may run apart from where
    // restoration toggles it.
    private val isEffectRestorationInProgress = AtomicBoolean(false)

    val appliedEffectsStateData: MutableLiveData<AppliedEffectsState> = MutableLiveData()
    override val _autoCutMusicState: MutableLiveData<AutoCutMusicStateWithScroll> =
        MutableLiveData()

    private val _autoCutTrackName: MutableLiveData<String?> = MutableLiveData()

    val restoredColorEffectData = MutableLiveData<Event<String>>()

    val editorPositionUpdateData = MutableLiveData<Int>()
    val editorApplyingEffect = MutableLiveData<UUID>()
    val editorTotalDurationData = MutableLiveData<Int>()
    val effectsAppliedData: MutableLiveData<Boolean> = MutableLiveData()
    val playerExceptionData = MutableLiveData<Event<PlaybackError>>()

    // Combines the restored color effect id with the latest list of checkable luts
    val colorEffectData: MediatorLiveData<List<CheckableArEffect>> =
        MediatorLiveData<List<CheckableArEffect>>().apply {
            // Both sources share these captured values, so whichever updates recomputes the list
            // from the latest of each. Until one of them has emitted, its value is null when the
            // list is mapped.
            var checkableEffects: List<CheckableArEffect>? = null
            var restoredEffectId: String? = null
            addSource(restoredColorEffectData) { event ->
                restoredEffectId = event.peekContent()
                value = mapEffectIdToCheckableArEffect(restoredEffectId, checkableEffects)
            }
            addSource(arEffectHandler.checkableLutsData) { effects ->
                checkableEffects = effects
                value = mapEffectIdToCheckableArEffect(restoredEffectId, checkableEffects)
            }
        }

    val effectsData: MediatorLiveData<EffectsData> = MediatorLiveData()
    override val textFontsData: MutableLiveData<List<JallaLioTypeface>> =
        MutableLiveData()
    private val playState: MutableLiveData<PlayState> = MutableLiveData()
    val effectHistoryData: MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>> =
        MutableLiveData()
    override val objectsEffectsData: MutableLiveData<Set<ObjectEffect>> =
        MutableLiveData(emptySet())
    private var visualEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var maskEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var timeEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    override val interactionOnVideoJustAdded =
        MutableLiveData<Event<InteractionOnVideoType>>()
    override val actionEventData = MutableLiveData<Event<NotEnoughSpaceEvent>>()
    val transformationMatrix = Matrix()

    // Starts at the normal LUT, so there is always a color effect to fall back to.
    private var lastColorEffect: ArEffect? = arEffectHandler.normalLutEffect

    val durationHelper = DurationHelper()

    private val _screenViewportData = MutableLiveData<GlViewport>()

    private val _isRecommendedSoundControlsEnable = MutableLiveData<Boolean>()
    private val isAudioPlayerPlaying = MutableLiveData(false)

    // Stays 0 x 0 until an area size is assigned.
    private var objectEffectAreaSize = Size(0, 0)

    // The handler delivers thumbnail messages back to this view model as the consumer.
    override val thumbsMessageHandler = VideoThumbsMessageHandler(this)
    override val thumbsMetaData = MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta>()
    override var thumbnailsStartIndices: Map<ParcelUuid, Int> = emptyMap()
    // replay = 1 lets a new collector receive the latest bitmap list right away. With no extra
    // buffer and DROP_OLDEST, emitting never suspends and only the newest list is kept.
    override val _thumbnailsBitmapData =  MutableSharedFlow<List<Bitmap>>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val playerState: MutableStateFlow<PlayerState> = MutableStateFlow(PlayerState.IDLE)
    override val _trackDownloadErrorEvent: MutableLiveData<Event<Unit>> = MutableLiveData()
    private val _adjustTrackData = MutableLiveData<AdjustTrackData?>()
    override val _adjustTrackDurations = MutableLiveData<Pair<Int, Int>?>()

    override val needToScrollRecommendedSoundToStart = Event(false)

    // Player callbacks use postValue, so the results can be delivered from any thread. The player
    // state goes to a StateFlow and is collected on main in init.
    private val videoPlayerCallback = object : VideoPlayer.Callback {
        override fun onPlayStateChanged(state: PlayerState) {
            this@EditorViewModel.playerState.value = state
        }

        override fun onVideoPlaybackError(error: PlaybackError) {
            playerExceptionData.postValue(Event(error))
        }

        override fun onVideoPositionChanged(position: Int) {
            editorPositionUpdateData.postValue(position)
        }

        override fun onViewportChanged(viewport: GlViewport) {
            _screenViewportData.postValue(viewport)
        }
    }

    private var videoPlayer: VideoPlayer? = null

    private var lastActivatedMaskEffect: String? = null
    private var effectWaitActivationJob: Job? = null

    // Tracks mask effect activation for the effect being applied. Activation starts and finishes
    // are matched by path, so only the latest started effect can resume playback.
    private val maskEffectsListener = object : VideoPlayer.MaskEffectsListener {
        override fun onEffectInitialActivationStart(path: String) {
            lastActivatedMaskEffect = path
            // When no effect is being applied, only the path is recorded, and playback is neither
            // paused nor timed.
            if (editorApplyingEffect.value == null) return
            videoPlayer?.pause()
            effectWaitActivationJob?.cancel()
            // Only one wait timer runs at a time, because any earlier timer is cancelled first.
            // The waiting state appears after 900 ms, and its flag turns true after another 4000
            // ms, 4.9 s after the start, if activation has not finished by then.
            effectWaitActivationJob = viewModelScope.launch(EmptyCoroutineContext) {
                delay(900)
                _waitingState.value = WaitingState.WaitingForEffectInitialActivation(false)
                delay(4000)
                _waitingState.value = WaitingState.WaitingForEffectInitialActivation(true)
            }
        }

        override fun onEffectInitialActivationDone(path: String) {
            effectWaitActivationJob?.cancel()
            _waitingState.value = WaitingState.EffectActivated
            // Playback resumes only if this path is the one most recently started. Otherwise an
            // older effect finishing could restart the video while a newer one is still
            // activating.
            if (editorApplyingEffect.value != null && path == lastActivatedMaskEffect) {
                videoPlayer?.play(false)
            }
        }
    }

    // Effects that arrive before the player is prepared are not forwarded or queued here, and no
    // applied state is published for them.
    private val onEffectsChangedCallback: (Effects) -> Unit = { effects ->
        if (videoPlayer?.isPrepared == true) {
            videoPlayer?.setEffects(effects)
            // The applied state is published only when effects are not being restored
            if (!isEffectRestorationInProgress.get()) {
                val containsColorEffect = effectsRepository.containsColorEffect()
                val containsVisualEffect = effectsRepository.containsVisualEffect()
                val containsTimeEffect = effectsRepository.containsTimeEffect()
                val containsMusicEffect = appliedMusicEffects.isNotEmpty()
                        || effectsRepository.videoVolumeHasChanged()
                val containsTextEffect = effectsRepository.containsTextEffect()
                val containsStickerEffect = effectsRepository.containsStickerEffect()
                val containsInteractionEffect = containsInteractionEffect()
                val containsMaskEffect = effectsRepository.containsMaskEffect()
                val containsBlurEffect = effectsRepository.containsBlurEffect()
                // Captions count as applied only when no auto-cut effects are present, even if the
                // repository holds a captions effect.
                val containsCaptionsEffect =
                    effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects()
                val containsAutoCutEffects = containsAutoCutEffects()
                val canShowCaptions = canShowCaptions
                appliedEffectsStateData.postValue(
                    AppliedEffectsState(
                        containsColorEffect,
                        containsTimeEffect,
                        containsVisualEffect,
                        containsMaskEffect,
                        containsMusicEffect,
                        containsTextEffect,
                        containsStickerEffect,
                        containsInteractionEffect,
                        containsBlurEffect,
                        containsCaptionsEffect,
                        containsAutoCutEffects,
                        canShowCaptions
                    )
                )
            }
        }
    }

    // The track name is taken only from the first effect, and only when that effect is an
    // EditorMusicEffect. A first effect of another type leaves the previous name in place, and an
    // empty list clears it.
    private val onMusicEffectsChangedCallback: (List<MusicEffect>) -> Unit = { musicEffects ->
        musicEffects.firstOrNull()?.let { effect ->
            if (effect is EditorMusicEffect) {
                if (containsAutoCutEffects()) {
                    // The name is formatted as "title - artist", for example "Song - Band".
                    _autoCutTrackName.postValue("${effect.sourceTitle} - ${effect.sourceArtist}")
                } else {
                    _autoCutTrackName.postValue(null)
                }
            }
        }
        if (musicEffects.isEmpty()) {
            _autoCutTrackName.postValue(null)
        }
        if (videoPlayer?.isPrepared == true) {
            setMusicEffect(musicEffects)
        }
    }

    // Mirrors effectsAppliedData.
    private val maskEffectsDeserialization: LiveData<Boolean> =
        object : MediatorLiveData<Boolean>() {
            init {
                addSource(effectsAppliedData) { applied -> value = applied }
            }
        }.apply {
            val nonNullData = nonNull()
            // Observed once to activate the data
            nonNullData.observeForever(object : Observer<Boolean> {
                override fun onChanged(value: Boolean) {
                    // Removed inside its own callback, so the temporary observer sees only the
                    // first non-null value.
                    nonNullData.removeObserver(this)
                }
            })
        }

    private val _nextActionData = MutableLiveData<Boolean>()

    private val _waitingState: MutableStateFlow<WaitingState> = MutableStateFlow(WaitingState.Idle)

    var mutableAutoCutMusicResult: MutableStateFlow<List<TrackData>> = MutableStateFlow(emptyList())

    private val _waveBlocks = MutableLiveData<List<Float>>()

    private var handledDownloadingState: MutableStateFlow<DownloadState> =
        MutableStateFlow(DownloadState.Started)

    init {
        // PLAYING and PAUSED mark the player ready and publish PlayerReady. PREPARING clears
        // readiness, and the remaining states leave both unchanged.
        viewModelScope.launch(CoroutineDispatcherProvider.main) {
            playerState.collect { playerState ->
                when (playerState) {
                    PlayerState.PLAYING, PlayerState.PAUSED -> {
                        isPlayerReady = true
                        _waitingState.value = WaitingState.PlayerReady
                    }

                    PlayerState.PREPARING -> {
                        isPlayerReady = false
                    }

                    PlayerState.INITIALIZED,
                    PlayerState.IDLE,
                    PlayerState.STOPPED -> Unit
                }
            }
        }
        viewModelScope.launch {
            autoCutMusicHelper.getAutoCutMusicResult().collect { data ->
                data?.run {
                    if (this.backendMusic != null) {
                        mutableAutoCutMusicResult.update { listOf(this.backendMusic!!) }
                        currentVideoRecordRanges = backendMusic!!.videoRecordRanges
                        setRecommendedMusicSegments(
                            this.backendMusic!!.videoRecordRanges
                        )
                        setRecommendedMusicTrackData(recommendedMusicSegments.first())
                    } else {
                        mutableAutoCutMusicResult.update { emptyList() }
                    }
                }
            }
        }

        viewModelScope.launch {
            autoCutMusicStateFlow().collect { autoCutMusicData ->
                this@EditorViewModel._autoCutMusicState.postValue(autoCutMusicData)

                // Error is matched first, so the scroll request below applies only to states that
                // are neither Error nor Loading.
                when (autoCutMusicData.state) {
                    is AutoCutMusicState.Error -> {
                    }

                    is AutoCutMusicState.Loading -> {
                        // Clearing on Loading keeps segments from the previous result from staying
                        // visible while new ones load.
                        recommendedMusicSegments.clear()
                    }

                    !is AutoCutMusicState.Loading -> {
                        if (autoCutMusicData.scrollToFirst) {
                            // The flag is set only when the state asks to scroll to the first
                            // item.
                            needToScrollRecommendedSoundToStart.set(true)
                        }
                    }

                    else -> {
                        //no-op
                    }
                }
            }
        }
        // The position is written with value, not postValue, so this listener has to be invoked on
        // the main thread.
        audioPlayer.setPositionUpdateListener {
            _trackCurrentPosition.value = it
        }
    }
}
