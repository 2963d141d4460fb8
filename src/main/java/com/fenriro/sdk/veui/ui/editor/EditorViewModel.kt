package com.fenriro.sdk.veui.ui.editor

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.data.isCurrentDraftInEdit
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.EffectProvider
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.JallaLioAlignment
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.isEmpty
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.blur.MaskReloader
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.captions.CaptionProcessingValidationType
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableEffectParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.BlurEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.effects.toMusicEffect
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import com.fenriro.sdk.veui.domain.jallalio.JallaLioTypeface
import com.fenriro.sdk.veui.ext.createBlurMaskBitmap
import com.fenriro.sdk.veui.ext.deepCopy
import com.fenriro.sdk.veui.ext.drawBlurMask
import com.fenriro.sdk.veui.ext.findEffectByUuid
import com.fenriro.sdk.veui.ext.replace
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.JallaLioTypefaceProvider
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import com.fenriro.sdk.veui.ui.widget.ThumbnailsView
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Stack
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.max
import kotlin.reflect.full.memberProperties
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Besides being the editor's view model, it is the VideoThumbsMessageConsumer that
 * thumbsMessageHandler reports to, so thumbnail metadata and bitmaps arrive through
 * handleVideoThumbsMeta and handleThumbnails.
 */
class EditorViewModel internal constructor(
    internal val context: Context,
    /**
     * Ar effects data
     */
    val arEffectHandler: EditorAREffectHandler,
    /**
     * Editor session helper
     */
    val sessionHelper: EditorSessionHelper,
    val stickerLoader: StickerLoader,
    internal val maskRenderFactory: IMaskRendererFactory,
    val editorConfig: EditorConfig,
    val editorEffects: EditorEffects,
    val stickerKeyProvider: StickerKeyProvider,
    val typefaceProvider: JallaLioTypefaceProvider,
    internal val mediaSizeResolver: MediaSizeResolver,
    internal val mediaResolutionProvider: MediaResolutionProvider,
    internal val videoPlayerProvider: VideoPlayerProvider,
    val objectEffectEditorFeatureProvider: ObjectEffectEditorFeatureProvider,
    internal val effectsRepository: EffectsRepository,
    internal val exportParamsHolder: ExportParamsHolder,
    val draftManager: DraftManager,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    private val colorGenerator: ColorGenerator,
    internal val draftConfig: DraftConfig,
    internal val playerScaleType: PlayerScaleType,
    internal val sessionProvider: EditorSessionProvider,
    internal val aspectRatioProvider: AspectRatioProvider,
    internal val thumbCollectorsCache: ThumbCollectorsCache,
    internal val thumbAspectProvider: ThumbAspectProvider,
    val backDialogProvider: PopUpDialogProvider,
    internal val captionsProcess: CaptionsProcess,
    internal val autoCutMusicHelper: AutoCutMusicHelper,
    internal val autoCutConfigured: Boolean,
    internal val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider,
    internal val musicDataExtractor: MusicDataExtractor,
    internal val audioPlayer: AudioPlayer,
    private val durationFormatter: DurationFormatter,
    internal val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    internal val trackDataValidator: TrackDataValidator,
    internal val textStyles: TextStyles,
    internal val textRenderManager: TextRenderManager
) : EditorBaseViewModel(),
    VideoThumbsMessageConsumer {
    companion object {
        const val TAG: String = "EditorViewModel"

        private const val EFFECT_ACTIVATION_NOTIFY_DELAY_MS = 200L

        private const val DRAFT_SAVING_NOTIFY_DELAY_MS = 300L
        private const val EFFECTS_LOADING_NOTIFY_DELAY_MS = 100L

        /**
         * Publishes the latest checkable colours, checked by the last restored colour.
         */
        internal fun colorEffectDataUpdate(
            lastCheckableColors: kotlin.jvm.internal.Ref.ObjectRef<List<CheckableArEffect>?>,
            lastRestoredColor: kotlin.jvm.internal.Ref.ObjectRef<String?>,
            viewModel: EditorViewModel,
            colorsLiveData: MutableLiveData<List<CheckableArEffect>>
        ) {
            // Both holders are read at call time, so the published list is built from whatever
            // they contain at that moment. A null colour list gives an empty list, whatever id was
            // restored.
            colorsLiveData.value = viewModel.mapEffectIdToCheckableArEffect(
                lastRestoredColor.element,
                lastCheckableColors.element
            )
        }
    }

    /**
     * The checkable colours with the one named [effectId] checked; with no restored id the list
     * stays as the handler checked it, and before any list arrives it is empty.
     */
    internal fun mapEffectIdToCheckableArEffect(
        effectId: String?,
        effects: List<CheckableArEffect>?
    ): List<CheckableArEffect> {
        val checkableEffects = effects ?: return emptyList()
        if (effectId == null) return checkableEffects
        // Only the effects whose name equals the id are checked. Example: id "B" over [A checked,
        // B] gives [A unchecked, B checked]. An id that matches no name unchecks every effect.
        return checkableEffects.map { it.copy(checked = it.arEffect.name == effectId) }
    }

    // Marker sent through actionEventData when onNext's storage check fails or when
    // putFullRangedStickerEffect cannot save the GIF.
    object NotEnoughSpaceEvent

    // Records the effects applied on one visual, time or mask screen so they can be undone or
    // cancelled. loadPreviousEffects creates it, and prepareEditorEffects sets it to null for code
    // 1000.
    var actionEffectsHelper: ActionEffectsHelper? = null
    // Auto-cut track being previewed through audioPlayer. It reaches effectsRepository only when
    // saveRecommendedSound runs while the audio is playing, and it is cleared on save or discard.
    var appliedRecommendedSound: EditorMusicEffect? = null
    // Uuid whose stop stopApplyingEffect puts off because the player was neither finished nor idle
    // when the stop was asked for.
    internal var applyingEffectToStop: UUID? = null
    // Set when the user pauses the preview through toggleAudioPlayerPlay. While it is true,
    // restorePlayback resumes only the video and leaves the recommended sound stopped.
    private var audioPausedByUser = false
    // shouldCloseDraft checks this field to see whether a close is already running; onBack sets it
    // back to null once the job completes.
    private var closeDraftJob: Job? = null
    private var downloadingStateCollectionJob: Job? = null
    // Job started by launchDraftSavingNotifyJob. Each new launch cancels the one before, and
    // saveCurrentDraft cancels it before it sets DraftSaved.
    private var draftWaitSavingJob: Job? = null
    // Timer that moves waitingState into WaitingForEffectInitialActivation while a mask activates.
    // A finished activation or a new activation start cancels it.
    private var effectWaitActivationJob: Job? = null
    internal var effectsWaitLoadingJob: Job? = null
    // True between onMusicLibraryOpened and onMusicLibraryClosed.
    internal var isMusicLibraryOpened = false
    // Taken from the video ranges in onOpen. While it is true, captions, caption processing and
    // auto-cut are all turned off.
    internal var isPipApplied = false
    // Track start saved by startAutoCutAdjustSound, so that onAutoCutAdjustSoundDiscard can put
    // the sound back where it was before the adjustment.
    private var previousStartPosition = 0L
    // Written only by the player-state collector in init: true after PLAYING or PAUSED, false on
    // PREPARING.
    internal var isPlayerReady = false
    private var putLutJob: Job? = null
    internal var serializedEffects: SessionJsonSerializer.SerializedEditorEffects? = null
    // Repository video volume saved on entering the recommended-sound screen (code 2005);
    // discardRecommendedSound puts it back.
    private var startOriginalVideoVolume = 0f
    // Worked out in prepareInitialCaptions. destroyCaptions does nothing unless it is true.
    private var supportsCaptionsProcessing = false
    // Collector taken from thumbCollectorsCache in loadThumbs; stopVideoThumbsThread stops it and
    // leaves the reference in place.
    private var thumbsCollectorHandler: ThumbCollectorHandler? = null
    /**
     * Video player for playback editing.
     */
    var videoPlayer: VideoPlayer? = null
        private set

    // Both conditions must hold: the config flag turns the feature on, and an empty list of visual
    // effects turns it off anyway.
    val supportsVisualEffects =
        editorConfig.editorSupportsVisualEffects && editorEffects.visual.isNotEmpty()
    val supportsTimeEffects =
        editorConfig.editorSupportsTimeEffects && editorEffects.time.isNotEmpty()
    // Mask effects need the config flag and a renderer factory that reports it can render masks.
    val supportsMaskEffects = editorConfig.editorSupportsMaskEffects
            && maskRenderFactory.supportsMaskRendering()

    private val _recommendedSoundsVolume: MutableLiveData<AdvancedAudioVolumeParams> =
        MutableLiveData()

    // Ranges from the last onOpen. requestRecommendedSoundsVolume passes them to the volume params
    // provider.
    private var currentVideoRecordRanges: List<VideoRecordRange> = arrayListOf()

    // Playback position of the audio preview, fed by the position listener registered in init.
    private val _trackCurrentPosition: MutableLiveData<Long> = MutableLiveData(0L)
    val effectErrorData = arEffectHandler.effectErrorData

    // When false, serializeAllEffects returns at once and its completion callback never runs.
    // onStart sets it back to true.
    var effectsSerializationEnabled = true

    // Summary of which effect kinds are applied. Several methods post it with the same rules, and
    // each of them skips the post while isEffectRestorationInProgress is set.
    val appliedEffectsStateData: MutableLiveData<AppliedEffectsState> = MutableLiveData()
    internal val _autoCutMusicState: MutableLiveData<AutoCutMusicStateWithScroll> =
        MutableLiveData()
    // Holds "title - artist" of the first music effect while auto-cut effects exist, for example
    // "Song - Band", and null otherwise or when there is no music.
    private val _autoCutTrackName = MutableLiveData<String>()

    // Id of the colour effect restored from a session. colorEffectData combines it with the list
    // of checkable LUTs.
    val restoredColorEffectData = MutableLiveData<Event<String>>()

    // playback position changed
    val editorPositionUpdateData = MutableLiveData<Int>()
    // Uuid of the effect that startApplyingEffect is recording, or null when none is. The mask
    // listener pauses and resumes playback only while it is set.
    val editorApplyingEffect = MutableLiveData<UUID>()
    /**
     * Hold total duration data in time line model
     */
    val editorTotalDurationData = MutableLiveData<Int>()
    /**
     * Holds whether effects of the last checked type are applied
     */
    val effectsAppliedData: MutableLiveData<Boolean> = MutableLiveData()
    // Wrapped in Event so that each playback error is handled once, even when observers are
    // attached again.
    val playerExceptionData = MutableLiveData<Event<PlaybackError>>()

    /**
     * MediatorLiveData, unlike the plain MutableLiveData fields around it, can take its value from
     * other LiveData sources added to it.
     */
    // Combines the restored color effect id with the latest list of checkable luts
    val colorEffectData: MediatorLiveData<List<CheckableArEffect>> =
        MediatorLiveData<List<CheckableArEffect>>().apply {
            // These locals are captured by both sources. Each update therefore recomputes the list
            // from its own new value and the latest value of the other source, and the state lives
            // in this closure, not in view model fields.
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

    // loadEffects resets it to an empty, not-loaded EffectsData before its coroutine fills it.
    val effectsData: MediatorLiveData<EffectsData> = MediatorLiveData()
    val textFontsData: MutableLiveData<List<JallaLioTypeface>> =
        MutableLiveData()
    // Written by the play and pause helpers. togglePlay reads it to choose between playing and
    // pausing.
    val playState: MutableLiveData<PlayState> = MutableLiveData()
    // Receives deep copies from getEffectsHistory, so observers never hold the live stacks.
    val effectHistoryData: MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>> =
        MutableLiveData()
    // The one record of on-screen object effects. Most methods copy the set, change the copy and
    // assign it back, so each change reaches observers as a new set.
    val objectsEffectsData: MutableLiveData<Set<ObjectEffect>> =
        MutableLiveData(emptySet())
    /**
     * Effect history is kept in three separate stacks, one each for visual, mask and time effects,
     * so each kind keeps its own undo order. Each entry is a whole list of timeline positions
     * rather than a single change. These are vars, so a stack can be swapped for a new instance,
     * not only pushed and popped.
     */
    // Hold undo/redo stack of visual effects
    private var visualEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    // Hold undo/redo stack of mask effects
    private var maskEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    // Hold undo/redo stack of time effects
    private var timeEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    // Tells the UI which interaction type was picked. Adding the effect itself is left to
    // putFullRangedInteractionEffect.
    val interactionOnVideoJustAdded =
        MutableLiveData<Event<InteractionOnVideoType>>()
    // Wrapped in Event so a storage warning is shown once.
    val actionEventData = MutableLiveData<Event<NotEnoughSpaceEvent>>()
    // One Matrix shared by every setCoordinates call in this class, so each placement is computed
    // against the same transformation.
    val transformationMatrix = Matrix()

    // Starts as the handler's normal LUT. setLastColorEffect and code 1000 in prepareEditorEffects
    // write it, and putLutEffect skips an effect equal to it.
    var lastColorEffect: ArEffect? = arEffectHandler.normalLutEffect
        private set

    // Converts positions on the total timeline into per-range time bundles. Only onOpen sets its
    // ranges, so before that its totals do not match the loaded video.
    val durationHelper = DurationHelper()

    // Updated from the player's viewport callback.
    private val _screenViewportData = MutableLiveData<GlViewport>()

    // Set to true when the recommended-sound screen (code 2005) is prepared.
    internal val _isRecommendedSoundControlsEnable = MutableLiveData<Boolean>()
    // Whether audioPlayer is previewing the recommended sound. Most writers use postValue, so a
    // read straight after a change can still return the old value until the main thread applies
    // it.
    private val isAudioPlayerPlaying = MutableLiveData(false)

    // Size of the area object effects are placed in; this class stores it and does not read it.
    var objectEffectAreaSize = Size(0, 0)

    // Created with this view model as consumer, so collector results come back through
    // handleVideoThumbsMeta and handleThumbnails.
    private val thumbsMessageHandler = VideoThumbsMessageHandler(this)
    val thumbsMetaData = MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta>()
    // Index of the first thumbnail of each range in the flattened list, keyed by range uuid;
    // handleVideoThumbsMeta fills it.
    private var thumbnailsStartIndices: Map<ParcelUuid, Int> = emptyMap()
    // replay = 1 hands a late collector the last list. With no extra buffer and DROP_OLDEST,
    // tryEmit in handleThumbnails never suspends and replaces the replayed list.
    private val _thumbnailsBitmapData =  MutableSharedFlow<List<Bitmap>>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    // Numbers for the track-adjust screen, rebuilt by calculateAdjustTrackData.
    private val _adjustTrackData = MutableLiveData<AdjustTrackData>()
    // Formatted start and total strings, rebuilt when the adjust position changes.
    private val _adjustTrackDurations = MutableLiveData<AdjustTrackDurations>()

    // Registered with effectsRepository in onOpen and onReOpen and removed in releaseResources. It
    // does nothing until the player is prepared, so effects changed before then reach the player
    // only through onOpen's setEffects.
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
                // Captions count as applied only while no auto-cut effects exist, because auto-cut
                // takes over the caption state.
                val containsCaptionsEffect =
                    effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects()
                val containsAutoCutEffects = containsAutoCutEffects()
                // Snapshot of the licence and picture-in-picture check, so the posted state
                // matches a single moment.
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

    // Only the first music effect names the auto-cut track, and its name is shown only while
    // auto-cut effects are applied.
    private val onMusicEffectsChangedCallback: (List<MusicEffect>) -> Unit = { musicEffects ->
        musicEffects.firstOrNull()?.let { effect ->
            if (effect is EditorMusicEffect) {
                if (containsAutoCutEffects()) {
                    _autoCutTrackName.postValue("${effect.sourceTitle} - ${effect.sourceArtist}")
                } else {
                    _autoCutTrackName.postValue(null)
                }
            }
        }
        if (musicEffects.isEmpty()) {
            // An empty music list clears the name, even though the block above did nothing.
            _autoCutTrackName.postValue(null)
        }
        if (videoPlayer?.isPrepared == true) {
            // The player gets the new music only once it is prepared; before that onOpen hands it
            // the repository's music.
            setMusicEffect(musicEffects)
        }
    }

    // Follows the player's state callback. The collector in init turns it into readiness, and
    // stopApplyingEffect reads its current value directly.
    private val playerState: MutableStateFlow<PlayerState> = MutableStateFlow(PlayerState.IDLE)

    // Fired once for each failed track download.
    internal val _trackDownloadErrorEvent: MutableLiveData<Event<Unit>> = MutableLiveData()

    // One-shot flag: the first consumer of the event scrolls the list to the start, and later
    // consumers do not.
    internal var needToScrollRecommendedSoundToStart = Event(true)

    // Set by onNext with either a dialog to show or an action to run, each wrapped as a one-shot
    // event.
    private val _nextActionData = MutableLiveData<Event<EditorNextAction>>()

    // Shared waiting indicator written by the player collector, the mask listener, draft saving
    // and resetWaitingState; it keeps only the latest state.
    internal val _waitingState: MutableStateFlow<WaitingState> = MutableStateFlow(WaitingState.Idle)

    // Tracks with their per-track download and applied state. mapWithDownloadingState writes it,
    // and applyAutoCutMusic reads it to find a track's title, artist and urls.
    val mutableAutoCutMusicResult: MutableStateFlow<List<AutoCutTrackWithState>> =
        MutableStateFlow(
            value = listOf()
        )

    // Emptied by calculateWaveBlocks before new values are computed.
    internal val _waveBlocks = MutableLiveData<List<Float>>()

    // Last download state passed on from the helper and combined with the track list in
    // autoCutTracksState. Its starting value, Started, falls to the else branch of
    // mapWithDownloadingState and maps every track to Default.
    internal var handledDownloadingState: MutableStateFlow<DownloadState> =
        MutableStateFlow(DownloadState.Started)

    // Path of the mask whose activation started last. A finished activation for any other path
    // does not resume playback.
    private var lastActivatedMaskEffect: String? = null

    // Loop range last given to playRangeInLoop, in milliseconds of the source track; the end is
    // start plus duration.
    private var startPlaybackMs = 0L
    private var endPlaybackMs = 0L

    // Non-null from clearCurrentSession or clearCurrentSessionAutoCut until onBack sees the job
    // complete; shouldClearData returns false in that time.
    private var clearDataJob: Job? = null

    /**
     * Atomic so that a read of this flag from any thread sees the latest value written, and a
     * compare-and-set can claim the restoration once without a separate lock.
     */
    // Atomic, because it is read in the effects callback, which may run apart from where
    // restoration toggles it.
    internal val isEffectRestorationInProgress = AtomicBoolean(false)

    // Started on first access, on IO inside viewModelScope. Every later read awaits the same
    // Deferred, so the list is built once.
    internal val visualEffectsAsync: Deferred<List<Effect>> by lazy {
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            visualEffects()
        }
    }

    // Built lazily and once, in the same way as visualEffectsAsync.
    internal val timeEffectsAsync: Deferred<List<Effect>> by lazy {
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            timeEffects()
        }
    }

    // LiveData here is updated with postValue, which any thread may call; playerState is a
    // StateFlow, whose value can also be set from any thread.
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

    private val maskEffectsListener = object : VideoPlayer.MaskEffectsListener {
        override fun onEffectInitialActivationStart(path: String) {
            lastActivatedMaskEffect = path
            // Activations that happen while no effect is being applied are ignored, so masks
            // loaded by restoration do not pause playback.
            if (editorApplyingEffect.value == null) return
            // Playback pauses during the activation and resumes in onEffectInitialActivationDone
            // for the same path.
            videoPlayer?.pause()
            effectWaitActivationJob?.cancel()
            // Cancelling this job, on Done or on a new activation, stops whichever step is
            // pending, so an activation that finishes quickly never shows a waiting state.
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
            // Resumes only when an effect is being applied and the finished path is the one whose
            // start was seen last.
            if (editorApplyingEffect.value != null && path == lastActivatedMaskEffect) {
                videoPlayer?.play(false)
            }
        }
    }

    // Restores the mask effects of a session once the AR masks are loaded.
    internal val maskEffectsDeserialization: MaskEffectsDeserializer =
        MaskEffectsDeserializer(this).apply {
            // observeForever takes no lifecycle owner, so the observer stays until it removes
            // itself on the first value.
            val nonNullData = nonNull()
            // Observed once to activate the data
            nonNullData.observeForever(object : Observer<Event<Unit>> {
                override fun onChanged(value: Event<Unit>) {
                    nonNullData.removeObserver(this)
                }
            })
        }

    // Read live from the repository each time, so it changes as soon as the repository's music
    // list is replaced.
    internal val appliedMusicEffects: List<MusicEffect> get() = effectsRepository.musicEffects

    // The session's aspect settings take priority; the provider's default applies when the session
    // has none.
    internal val aspectRatio: AspectRatio
        get() = sessionHelper.aspectSettings?.aspectRatio ?: aspectRatioProvider.provide()

    // Needs a licence with closed captions and no picture-in-picture ranges.
    internal val canShowCaptions: Boolean
        get() {
            return FenriroLicenseManager.getLicense().supportsClosedCaptions && !isPipApplied
        }

    // Blur effects currently in objectsEffectsData, in the set's order.
    internal val currentBlurEffects: List<BlurEffect>
        get() {
            return currentObjectEffects.filterIsInstance<BlurEffect>()
        }

    private val currentObjectEffects: Collection<ObjectEffect>
        get() {
            return objectsEffectsData.value ?: emptyList()
        }

    // Fills the resource format string with durationHelper.totalDuration formatted by
    // durationFormatter.
    private val totalDurationFormatted: String
        get() {
            val timeFormat =
                context.getString(com.fenriro.sdk.core.ui.R.string.track_cut_duration_format)

            return String.format(
                timeFormat,
                durationFormatter.format(
                    durationHelper.totalDuration.toLong()
                )
            )
        }
    // The public members below are read-only views of the private mutable holders declared above.
    val adjustTrackData: LiveData<AdjustTrackData>
        get() = _adjustTrackData
    val adjustTrackDurations: LiveData<AdjustTrackDurations>
        get() = _adjustTrackDurations
    val nextActionData: LiveData<Event<EditorNextAction>>
        get() = _nextActionData
    val waitingState: StateFlow<WaitingState>
        get() = _waitingState.asStateFlow()
    val waveBlocks: LiveData<List<Float>>
        get() = _waveBlocks
    val recommendedSoundsVolume: LiveData<AdvancedAudioVolumeParams>
        get() = _recommendedSoundsVolume
    val trackCurrentPosition: LiveData<Long>
        get() = _trackCurrentPosition
    val autoCutMusicState: LiveData<AutoCutMusicStateWithScroll>
        get() = _autoCutMusicState
    val autoCutTrackName: LiveData<String>
        get() = _autoCutTrackName
    val screenViewportData: LiveData<GlViewport>
        get() = _screenViewportData
    val thumbnailsBitmapData: SharedFlow<List<Bitmap>>
        get() = _thumbnailsBitmapData.asSharedFlow()
    val trackDownloadErrorEvent: LiveData<Event<Unit>>
        get() = _trackDownloadErrorEvent

    val aspectSetting: AspectSettings
        get() = sessionHelper.aspectSettings

    // A multi-line dump of selected EditorConfig values; the label keys do not always match the
    // property names.
    val formattedConfig: String
        get() = with(editorConfig) {
            "EditorConfig {\n        minTotalVideoDurationMs: $minTotalVideoDurationMs" +
                "\n        maxTotalVideoDurationMs: $maxTotalVideoDurationMs" +
                "\n        trimmerMaxVideoSources: $maxMediaSources" +
                "\n        trimmerMinSourceVideoDurationMs: $trimmerMinSourceVideoDurationMs" +
                "\n        slideShowSourceVideoDurationMs: $slideShowSourceVideoDurationMs" +
                "\n        editorSupportsTimeEffects: $editorSupportsTimeEffects" +
                "\n        editorSupportsVisualEffects: $editorSupportsVisualEffects" +
                "\n        editorSupportsMusicMixer: $editorSupportsMusicMixer" +
                "\n        editorFenriroColorEffectsAssetsPath: $editorFenriroColorEffectsAssetsPath" +
                "\n        jallaLioMaxSymbols: $jallaLioMaxSymbols" +
                "\n        hasQuestionOnVideo: $supportsInteractionQuestion" +
                "\n        hasQuizOnVideo: $supportsInteractionQuiz" +
                "\n        hasInterestOnVideo: $supportsInteractionInterest" +
                "\n        hasPollOnVideo: $supportsInteractionPoll" +
                "\n}"
        }

    // Recomputed on every read: the provider's optimal editor size fitted to the current
    // aspectRatio. The player instance, blur masks, centred object placement and export cover size
    // all use it.
    val preferredVideoSize: Size
        get() {
            val exact: VideoResolution.Exact = mediaResolutionProvider.provideOptimalEditorVideoSize()
            return mediaSizeResolver.resolveSize(exact, aspectRatio)
        }

    // Needs the licence, no picture-in-picture and the auto-cut configuration flag, all at once.
    val supportsAutoCut: Boolean
        get() = FenriroLicenseManager.getLicense().supportsAutoCut && !isPipApplied && autoCutConfigured

    val thumbAspect: Float
        get() {
            // A fixed thumbnail aspect wins. In the ByVideo branch, aspectRatio is the class
            // property, because the local val is not yet in scope inside its own initializer.
            val aspectRatio: AspectRatio = when (val aspect = thumbAspectProvider.provide()) {
                is ThumbAspect.Fixed -> aspect.aspectRatio
                is ThumbAspect.ByVideo -> aspectRatio
            }
            return aspectRatio.aspect.toFloat()
        }
    val isRecommendedSoundControlsEnable: LiveData<Boolean> get() = _isRecommendedSoundControlsEnable

    // Inputs for the track-adjust screen, all in milliseconds: track length, video length and
    // chosen start on the track.
    data class AdjustTrackData(
        val audioDurationMs: Long,
        val videoDurationMs: Long,
        val startPosition: Long
    )

    // The same start and total as display strings.
    data class AdjustTrackDurations(
        val timeStart: String,
        val trackDuration: String
    )

	// Tells the host what follows onNext: a draft dialog with positive and negative callbacks, or
	// an action to run at once.
	sealed class EditorNextAction {
		data class ShowDialog(val alertType: AlertType,
							  val positiveBlock: () -> Unit = {},
							  val negativeBlock: () -> Unit = {}): EditorNextAction()

		data class DoActionNext(val onActionNext: () -> Unit): EditorNextAction()
	}

	// Track states together with a one-shot flag saying whether the list should scroll to its
	// start.
	data class AutoCutMusicStateWithScroll(
		val autoCutMusicState: List<AutoCutTrackWithState>,
		val needToScrollEvent: Event<Boolean>,
	)

	// Several callers build this positionally, so those calls depend on the field order staying as
	// declared.
	data class AppliedEffectsState(
		val containsColor: Boolean,
		val containsTime: Boolean,
		val containsVisual: Boolean,
		val containsMask: Boolean,
		val containsMusic: Boolean,
		val containsText: Boolean,
		val containsSticker: Boolean,
		val containsInteraction: Boolean,
		val containsBlur: Boolean,
		val containsCaptions: Boolean,
		val containsAutoCutState: Boolean,
		val showCaptions: Boolean,
	)

	// Single indicator of what the editor is waiting for; each writer replaces the previous state.
	sealed class WaitingState {

		object Idle : WaitingState()

		object PlayerReady : WaitingState()

		/** Mask effect activation outlasts 900 ms; [isLong] turns true after 4.9 s. */
		data class WaitingForEffectInitialActivation(val isLong: Boolean) : WaitingState()

		object EffectsLoading : WaitingState()

		object EffectsLoaded : WaitingState()

		object EffectActivation : WaitingState()

		object EffectActivated : WaitingState()

		object DraftClosed : WaitingState()

		object DraftSaved : WaitingState()

		object DraftSaving : WaitingState()
	}

    init {
        // Collected on main so that isPlayerReady and waitingState change on the main thread.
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

                    // These states leave isPlayerReady and waitingState as they were.
                    PlayerState.INITIALIZED,
                    PlayerState.IDLE,
                    PlayerState.LOADING,
                    PlayerState.FINISHED,
                    PlayerState.STOPPED -> Unit
                }
            }
        }
        viewModelScope.launch {
            // Lives as long as viewModelScope and passes each new track list from the helper to
            // the collector.
            autoCutMusicHelper.autoCutMusicResult.collect(AutoCutMusicCollector(this@EditorViewModel))
        }

        viewModelScope.launch {
            // Feeds the merged track and playing state to the UI collector for as long as
            // viewModelScope lives.
            autoCutMusicStateFlow().collect(AutoCutMusicStateCollector(this@EditorViewModel))
        }
        // setValue needs the main thread, so the audio player has to call this listener there.
        audioPlayer.setPositionUpdateListener {
            _trackCurrentPosition.value = it
        }
    }

    // Turns a downloaded file into appliedRecommendedSound, keeps the previous volume, updates the
    // adjust data and restarts the preview if the video is playing.
    internal suspend fun applyAutoCutMusic(trackId: String, track: File) {
        // Used as the track length only when the id is missing from the current track list.
        val totalDuration = durationHelper.totalDuration.toLong()
        val autoCutTrack = mutableAutoCutMusicResult.value
            .find { it.autoCutTrack.id == trackId }
            ?.autoCutTrack

        // Unknown tracks fall back to empty texts and the whole video duration
        val trackData = TrackData(
            UUID.fromString(trackId),
            if (autoCutTrack != null) autoCutTrack.trackName else "",
            track.toUri(),
            if (autoCutTrack != null) autoCutTrack.artist else "",
            durationMs = if (autoCutTrack != null) autoCutTrack.duration else totalDuration,
            imageUrl = if (autoCutTrack != null) autoCutTrack.imageUrl else "",
            trackUrl = if (autoCutTrack != null) autoCutTrack.trackUrl else "",
            subtitle = if (autoCutTrack != null) autoCutTrack.subtitle else ""
        )

        // Volume carries over from the track applied before, or 1.0 when there was none, so
        // switching tracks keeps the user's level.
        val volume = appliedRecommendedSound?.volume ?: 1.0F
        appliedRecommendedSound = trackData.toMusicEffect().copy(volume = volume)
        calculateAdjustTrackData()

        // playState is read and the preview restarted on Main, because the play path sets LiveData
        // values.
        withContext(Dispatchers.Main) {
            if (playState.value == PlayState.PLAYING) {
                playRecommendedSoundFromCurrentPosition()
            }
        }
    }

    // Marks the track matching appliedRecommendedSound as playing while audio plays. Example:
    // tracks [a, b], sound uuid b, audio playing gives b with isPlaying true and a unchanged; with
    // audio stopped the list passes through as it is.
    private fun autoCutMusicStateFlow() =
        combine(autoCutTracksState(), isAudioPlayerPlaying.asFlow()) { listOfTracks, isAudioPlayerPlaying ->
            if (isAudioPlayerPlaying) {
                // The applied recommended sound is taken as the playing one. Only the track whose
                // id matches it is marked as playing.
                val playingId = appliedRecommendedSound?.uuid?.uuid?.toString()

                listOfTracks.map { track ->
                    if (track.autoCutTrack.id == playingId) {
                        track.copy(isPlaying = true)
                    } else {
                        track
                    }
                }
            } else {
                listOfTracks
            }
        }.distinctUntilChanged().flowOn(Dispatchers.IO)

    // Each new list or download state runs mapWithDownloadingState, which can emit back into
    // mutableAutoCutMusicResult and start this combine again. MutableStateFlow ignores a value
    // equal to its current one, so the round ends once the mapping stops changing the list.
    private fun autoCutTracksState() = mutableAutoCutMusicResult.combine(handledDownloadingState) { listOfTracks, downloadingState ->
        mapWithDownloadingState(downloadingState, listOfTracks)
    }.distinctUntilChanged().flowOn(Dispatchers.IO)

    // Missing sound or missing total duration give 0. Example: a 30000 ms track starting at 5000
    // on a 15000 ms video gives AdjustTrackData(30000, 15000, 5000) and a formatted start of 5000.
    private fun calculateAdjustTrackData() {
        _adjustTrackData.value = AdjustTrackData(
            appliedRecommendedSound?.effectDurationMs ?: 0L,
            editorTotalDurationData.value?.toLong() ?: 0L,
            appliedRecommendedSound?.startOnSourceMs ?: 0L
        )

        _adjustTrackDurations.value = AdjustTrackDurations(
            durationFormatter.format(appliedRecommendedSound?.startOnSourceMs ?: 0L),
            totalDurationFormatted
        )
    }

    private fun cancelCollectionOfDownloadingState() {
        // Stops the handling of further download states; states already mirrored stay in
        // handledDownloadingState.
        downloadingStateCollectionJob?.cancel()
        downloadingStateCollectionJob = null
    }

    /**
     * Handles each download state of the helper (applies a downloaded track) and mirrors it into
     * handledDownloadingState until the job is cancelled or the view model scope ends.
     */
    private fun collectDownloadingState() {
        // The job is kept so that cancelCollectionOfDownloadingState can stop it.
        downloadingStateCollectionJob = viewModelScope.launch {
            autoCutMusicHelper.downloadingState.collect(CollectDownloadingStateCollector(this@EditorViewModel))
        }
    }

    // Cancels the current helper's pending changes and empties all three history stacks; the
    // effects in the repository stay.
    internal fun clearEffectsHistoryStack() {
        actionEffectsHelper?.cancel()
        timeEffectsHistoryStack.clear()
        visualEffectsHistoryStack.clear()
        maskEffectsHistoryStack.clear()
    }

    // Runs the clear on IO and returns the Deferred, so the caller can await its end.
    internal fun clearPreviousCaptionsAudioAsync(): Deferred<Unit> =
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            ClearPreviousCaptionsAudioAsyncBody(this@EditorViewModel)()
        }

    // True once anything differs from an untouched session: repository editor effects, any object
    // effect, any music, or a changed video volume.
    internal fun containEffects(): Boolean =
        effectsRepository.containsEditorEffects() ||
            !objectsEffectsData.value.isNullOrEmpty() ||
            appliedMusicEffects.isNotEmpty() ||
            effectsRepository.videoVolumeHasChanged()

    internal fun containsInteractionEffect(): Boolean =
        objectsEffectsData.value?.any { it is ObjectEffect.InteractionEffect } ?: false

    // Recomputes one caption's coordinates from the old params and the difference, applies them to
    // its drawable's rect, swaps the copy into the given set and re-adds its timed effect. A
    // caption with no visual drawable in the repository is left alone.
    private fun changeCoordinatesOfCaptionEffectAndSerialize(
        captionEffectCoordinateParams: ObjectEffectCoordinatesParams,
        captionObjectEffect: ObjectEffect.TextEffect,
        captionObjectEffectSet: MutableSet<ObjectEffect>,
        captionEffectParamsDiff: ObjectEffectCoordinatesParams,
        needToSerialize: Boolean
    ) {
        val effectInfo = effectsRepository.objectEffects().findEffectByUuid(captionObjectEffect.uuid.uuid)
        val visualEffectDrawable = effectInfo?.drawable as? VisualEffectDrawable
        if (visualEffectDrawable != null) {
            val newCoordinateParams = ObjectEffectCoordinatesParams.recalculateEffectCoordinates(
                captionObjectEffect,
                captionEffectCoordinateParams,
                captionEffectParamsDiff
            )

            val renderParamsProvider = visualEffectDrawable.renderParamsProvider
            if (renderParamsProvider is RectParams) {
                renderParamsProvider.setCoordinates(
                    newCoordinateParams.x,
                    newCoordinateParams.y,
                    newCoordinateParams.width,
                    newCoordinateParams.height,
                    newCoordinateParams.scale,
                    newCoordinateParams.rotation,
                    transformationMatrix
                )
            }

            // The new timestamp marks the copy as changed and also moves it in
            // containsDraftChanges, which sorts object effects by creation time plus duration.
            val newVisibleRectEffect = captionObjectEffect.copy(
                coordinatesParams = newCoordinateParams,
                creationTimestampMs = System.currentTimeMillis()
            )

            // Replaces the entry in the caller's set only; the caller publishes that set
            // afterwards.
            captionObjectEffectSet.replace(newVisibleRectEffect)

            // Remove, then add, so the repository holds a fresh timed effect over the same
            // timeline span.
            effectsRepository.removeEffect(captionObjectEffect.uuid.uuid)

            effectsRepository.addEffect(
                createVisualTypedEffect(
                    visualEffectDrawable,
                    newVisibleRectEffect.startOnTimelineMs.toInt(),
                    newVisibleRectEffect.effectDurationMs.toInt()
                )
            )

            if (needToSerialize) {
                serializeEffect(newVisibleRectEffect)
            }
        }
    }

    private fun checkForAppliedEffectsOfType(type: Int) {
        // A null helper counts as nothing applied.
        effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffectsOfType(type) ?: false
    }

    // Rebuilds a timed effect from serialized params and pushes a history snapshot for it. Unknown
    // types, a missing provider or a drawable that is neither visual nor speed give null and push
    // nothing.
    internal fun convertToTypedEffect(effectInfo: SerializableTimedEffectParams): TypedTimedEffect<*>? {
        val effectProvider: EffectProvider<EffectDrawable>? = getEffectProvider(effectInfo)
        // Type 8 gets a fresh stack, so its entries are kept in no history
        val effectStack = when (effectInfo.type) {
            1 -> visualEffectsHistoryStack
            3 -> timeEffectsHistoryStack
            4 -> maskEffectsHistoryStack
            8 -> Stack()
            else -> null
        }
        return if (effectProvider != null && effectStack != null) {
            val effectDrawable = effectProvider.provide()
            val timedEffect = when (effectDrawable) {
                is VisualEffectDrawable -> {
                    createVisualTypedEffect(
                        effectDrawable,
                        effectInfo.startOnTimelineMs.toInt(),
                        effectInfo.effectDurationMs.toInt()
                    )
                }

                is SpeedEffectDrawable -> {
                    createSpeedTypedEffect(
                        effectDrawable,
                        effectInfo.startOnTimelineMs.toInt(),
                        effectInfo.effectDurationMs.toInt()
                    )
                }

                else -> return null
            }

            // Only effects whose drawable type isn't 8 get a colored entry in the history stack.
            if (timedEffect.drawable.type != 8) {
                // Positions are fractions of the total duration. Example: total 20000 ms and an
                // effect from 5000 lasting 2000 give a start of 0.25 and an end of 0.35.
                val startCoefficient =
                    timedEffect.startTotal.toFloat() / durationHelper.totalDuration
                val endCoefficient =
                    (effectInfo.startOnTimelineMs + effectInfo.effectDurationMs).toFloat() / durationHelper.totalDuration

                // A VideoEffectProvider uses its colour resource, a mask drawable gets a colour
                // generated from its uri string, and anything else is transparent.
                val effectColor = when (effectProvider) {
                    is VideoEffectProvider -> ContextCompat.getColor(context, effectProvider.colorRes)

                    else -> when (val effectDrawable = effectProvider.provide()) {
                        is MaskDrawable -> colorGenerator.generateColor(effectDrawable.effectUri.toString())
                        else -> ContextCompat.getColor(context, com.fenriro.sdk.core.ui.R.color.transparent)
                    }
                }

                val colorEntry = TimeLineEntryPosition(startCoefficient, endCoefficient, effectColor)

                (if (effectStack.isEmpty()) ArrayList<TimeLineEntryPosition>() else effectStack.peek())
                    .deepCopy().apply { add(colorEntry) }
                    .let { history ->
                        effectStack.add(history)
                    }
            }

            timedEffect
        } else {
            null
        }
    }

    // Like convertToTypedEffect, but only for visual drawables and with no history entry; a
    // missing provider or any other drawable gives null.
    internal fun convertToVisualTimedEffect(
        effectInfo: SerializableTimedEffectParams
    ): VisualTimedEffect? {
        return getEffectProvider(effectInfo)?.provide()?.takeIf {
            it is VisualEffectDrawable
        }?.let {
            createVisualTypedEffect(
                it as VisualEffectDrawable,
                effectInfo.startOnTimelineMs.toInt(),
                effectInfo.effectDurationMs.toInt()
            )
        }
    }

    // Maps the total-timeline start and end into per-range bundles. Example: start 3000 with
    // duration 2000 gives bundles for 3000 and 5000, and an end total of 5000.
    private fun createSpeedTypedEffect(
        drawable: SpeedEffectDrawable,
        startMs: Int,
        durationMs: Int
    ): SpeedTimedEffect {
        val startPosition = durationHelper.getTimeBundleFromTotalPosition(startMs)
        val endPosition =
            durationHelper.getTimeBundleFromTotalPosition(startMs + durationMs)

        return SpeedTimedEffect(
            drawable,
            startPosition,
            startMs,
            endPosition,
            startMs + durationMs
        )
    }

    // Same mapping as createSpeedTypedEffect for visual drawables; object effects and restored
    // effects all get their timed effect here.
    internal fun createVisualTypedEffect(
        drawable: VisualEffectDrawable,
        startMs: Int,
        durationMs: Int
    ): VisualTimedEffect {
        val startPosition = durationHelper.getTimeBundleFromTotalPosition(startMs)
        val endPosition = durationHelper.getTimeBundleFromTotalPosition(startMs + durationMs)

        return VisualTimedEffect(
            drawable,
            startPosition,
            startMs,
            endPosition,
            startMs + durationMs
        )
    }

    // Deletes the first file in moviesStorage whose name without extension equals the effect's
    // uuid. A failed listing (null) or no match deletes nothing.
    internal fun deleteEffectFile(effect: TimedEffect) {
        val uuid = effect.uuid.toString()
        sessionHelper.moviesStorage
            .listFiles()
            ?.find { it.nameWithoutExtension == uuid }
            ?.let { file ->
                file.delete()
            }
    }

    // Caption cleanup is skipped when prepareInitialCaptions found processing unsupported.
    private fun destroyCaptions() {
        if (supportsCaptionsProcessing) {
            viewModelScope.launch(EmptyCoroutineContext) {
                destroyCaptionsCoroutine()
            }
        }
    }

    private fun findEffectToRestore(uuid: UUID?, callback: (TypedTimedEffect<*>) -> Unit) {
        // Looks the uuid up among the helper's current effects. A null helper, a null uuid or no
        // match skips the callback.
        val current = actionEffectsHelper?.currentEffects ?: return
        current.findEffectByUuid(uuid ?: return)?.let { callback(it) }
    }

    // Loads the saved mask on IO. If loading throws, a new mask is drawn at preferredVideoSize for
    // circle or square types, and any other type gives null.
    internal suspend fun getBlurMaskBitmap(effect: SerializableObjectEffectParams.Blur): Bitmap? {
        return withContext(CoroutineDispatcherProvider.IO) {
            try {
                sessionHelper.getBlurMaskBitmap(effect.bitmapUri)
            } catch (ex: Exception) {
                Log.w(TAG, ex)
                val blurType = when {
                    BlurEffect.ShapeType.isCircle(effect.type) -> BlurEffect.ShapeType.Circle
                    BlurEffect.ShapeType.isSquare(effect.type) -> BlurEffect.ShapeType.Square
                    else -> return@withContext null
                }

                createBlurMaskBitmap(
                    preferredVideoSize.width,
                    preferredVideoSize.height,
                    effect.coordinatesParams,
                    blurType,
                )
            }
        }
    }

    // Code 1001 gives the mask effects, 2001 the visual and 2002 the time effects; any other code
    // gives an empty stack.
    private fun getCurrentEffectsByType(effectTypeId: Int): Stack<TypedTimedEffect<*>> {
        return when (effectTypeId) {
            1001 -> effectsRepository.maskEffects()
            2001 -> effectsRepository.visualEffects()
            2002 -> effectsRepository.timeEffects()
            else -> Stack()
        }
    }

    // Effect types: 1 visual, 3 time, 8 transition, 4 AR mask
    private fun getEffectProvider(effectInfo: SerializableTimedEffectParams): EffectProvider<EffectDrawable>? {
        // Visual, time and transition drawables are matched by simple class name, so provide() is
        // called on each candidate while searching.
        return when (effectInfo.type) {
            1 ->
                editorEffects.visual.find {
                    it.provide().javaClass.simpleName == effectInfo.drawableClassName
                }

            3 ->
                editorEffects.time.find {
                    it.provide().javaClass.simpleName == effectInfo.drawableClassName
                }

            8 ->
                editorEffects.transitions.find {
                    it.provide().javaClass.simpleName == effectInfo.drawableClassName
                }

            // Masks are matched by placeholder uri against additionalInfo and give null until
            // arMasksData has a value.
            4 -> {
                arEffectHandler.arMasksData.value?.find {
                    it.placeholderUri.toString() == effectInfo.additionalInfo
                }?.let {
                    @Suppress("UNCHECKED_CAST")
                    it.provider as? EffectProvider<EffectDrawable>
                }
            }

            else -> null
        }
    }

    // Returns a deep copy, so effectHistoryData observers cannot change the live stacks; an
    // unknown code gives an empty stack.
    internal fun getEffectsHistory(effectTypeId: Int): Stack<ArrayList<TimeLineEntryPosition>> {
        val historyStack = when (effectTypeId) {
            1001 -> maskEffectsHistoryStack
            2001 -> visualEffectsHistoryStack
            2002 -> timeEffectsHistoryStack
            else -> return Stack()
        }
        return historyStack.deepCopy()
    }

    private fun getEffectsHistoryStack(type: Int): Stack<ArrayList<TimeLineEntryPosition>>? {
        return when (type) {
            1 -> visualEffectsHistoryStack
            8 -> Stack()
            3 -> timeEffectsHistoryStack
            4 -> maskEffectsHistoryStack
            else -> null
        }
    }

    // Marks the sticker as hi-res by replacing it with a copy. A uuid that does not belong to a
    // sticker leaves the data unchanged.
    internal fun handleLoadHiResStickerResult(
        uuid: ParcelUuid,
    ) {
        val effects = objectsEffectsData.value?.toMutableSet()
            ?: mutableSetOf()
        val objectEffect = (findObjectEffectByUuid(uuid) as? ObjectEffect.StickerEffect)
            ?: return
        effects.replace(
            objectEffect.copy(
                isHiRes = true
            )
        )
        objectsEffectsData.value = effects
    }

    // Asks sessionHelper about the summed playback duration and the top speed of all ranges; maxOf
    // needs at least one range and throws on an empty list.
    private fun hasEnoughSpaceForExport(videoRangeList: VideoRangeList): Boolean {
        val mergeDurationNS =
            videoRangeList.data.sumOf { it.providePlaybackDurationMs() }

        val maxSpeed =
            videoRangeList.data.maxOf { it.speed }

        return sessionHelper.hasEnoughSpace(
            mergeDurationNS,
            maxSpeed
        )
    }

    // Runs the callback only for mask drawables; it is used for the mask analytics events.
    private inline fun EffectDrawable.ifMask(callback: (MaskDrawable) -> Unit) {
        if (this is MaskDrawable) {
            callback(this)
        }
    }

    private fun launchDraftSavingNotifyJob() {
        // Cancels the previous notify job, so at most one is pending.
        draftWaitSavingJob?.cancel()
        draftWaitSavingJob = viewModelScope.launch(EmptyCoroutineContext) {
            launchDraftSavingNotifyCoroutine()
        }
    }

    private fun loadEffects(i: Int) {
        // Publishes an empty, not-loaded list at once, so the screen clears before the coroutine
        // loads the effects.
        effectsData.value = EffectsData(emptyList(), false)
        viewModelScope.launch(EmptyCoroutineContext) {
            loadEffectsCoroutine(i)
        }
    }

    internal fun loadHiResGif(uuid: ParcelUuid, uri: Uri, uriPath: String) {
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            loadHiResGifCoroutine(uri, uriPath, uuid)
        }
    }

    // The helper is built from the live effects of this type before loading, and the history copy
    // is published after it, so undo starts from the state at entry.
    private fun loadPreviousEffects(typeId: Int, index: Int) {
        actionEffectsHelper = ActionEffectsHelper(getCurrentEffectsByType(typeId), index)
        loadEffects(typeId)
        effectHistoryData.value = getEffectsHistory(typeId)
    }

    // With no music effects every track is Default and not applied. Otherwise a track whose id
    // equals the first music effect's uuid is Done and applied.
    internal suspend fun mapAutoCutMusicResult(
        autoCutMusicResultList: List<AutoCutTrack>
    ): List<AutoCutTrackWithState> {
        if (effectsRepository.musicEffects.isEmpty()) {
            return autoCutMusicResultList.map { track ->
                AutoCutTrackWithState(AutoCutDownloadState.Default, false, track)
            }
        }

        return autoCutMusicResultList.map { track ->
            // A track matching the first applied music effect counts as downloaded and applied
            val isApplied =
                track.id == effectsRepository.musicEffects.first().uuid.uuid.toString()
            val downloadState =
                if (isApplied) AutoCutDownloadState.Done else AutoCutDownloadState.Default
            val trackWithState = AutoCutTrackWithState(downloadState, isApplied, track)
            if (isApplied) {
                // Every applied match republishes the applied-effects state on Main.
                withContext(Dispatchers.Main) {
                    notifyAppliedEffectStatesChanged()
                }
            }
            trackWithState
        }
    }

    // Example: Progress for b over [a, b] gives a Default and b InProgress, neither applied.
    // Success for b gives b Done and applied. Error, or any other state, resets every track to
    // Default.
    private suspend fun mapWithDownloadingState(
        downloadingState: DownloadState,
        listOfTracks: List<AutoCutTrackWithState>
    ): List<AutoCutTrackWithState> {
        val downloadedTrack =
            listOfTracks.firstOrNull { it.downloadingState is AutoCutDownloadState.Done }
        // Once a track is downloaded only progress updates change the list
        if (downloadedTrack != null && downloadingState !is DownloadState.Progress) {
            // Once a track is Done, only Progress states change the list, so a later Started or
            // Error does not undo an applied track.
            return listOfTracks
        }

        val mappedTracks = when (downloadingState) {
            is DownloadState.Progress -> listOfTracks.map { trackWithState ->
                val autoCutTrack = trackWithState.autoCutTrack
                val state = if (trackWithState.autoCutTrack.id == downloadingState.trackId) {
                    AutoCutDownloadState.InProgress
                } else {
                    AutoCutDownloadState.Default
                }
                AutoCutTrackWithState(state, false, autoCutTrack)
            }

            is DownloadState.Success -> listOfTracks.map { trackWithState ->
                val isDownloaded = trackWithState.autoCutTrack.id == downloadingState.trackId
                val autoCutTrack = trackWithState.autoCutTrack
                val state =
                    if (isDownloaded) AutoCutDownloadState.Done else AutoCutDownloadState.Default
                AutoCutTrackWithState(state, isDownloaded, autoCutTrack)
            }

            is DownloadState.Error -> listOfTracks.map { trackWithState ->
                AutoCutTrackWithState(AutoCutDownloadState.Default, false, trackWithState.autoCutTrack)
            }

            else -> listOfTracks.map { trackWithState ->
                AutoCutTrackWithState(AutoCutDownloadState.Default, false, trackWithState.autoCutTrack)
            }
        }

        // Writes the result back into the shared track list, which feeds autoCutTracksState again.
        mutableAutoCutMusicResult.emit(mappedTracks)
        return mappedTracks
    }

    // Gives the same summary as onEffectsChangedCallback, without needing a prepared player.
    private fun notifyAppliedEffectStatesChanged() {
        if (isEffectRestorationInProgress.get()) {
            return
        }

        val isColorApplied = effectsRepository.containsColorEffect()
        val isVisualApplied = effectsRepository.containsVisualEffect()
        val isSpeedApplied = effectsRepository.containsTimeEffect()
        val isMusic =
            appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged()
        val isTextApplied = effectsRepository.containsTextEffect()
        val isStickerApplied = effectsRepository.containsStickerEffect()
        val isInteractionEffectsApplied = containsInteractionEffect()

        val isMaskApplied = effectsRepository.containsMaskEffect()

        val isBlurEffectApplied = effectsRepository.containsBlurEffect()
        val isCaptionsEffectApplied =
            effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects()

        val isAutoCutEffectApplied = containsAutoCutEffects()


        appliedEffectsStateData.postValue(
            AppliedEffectsState(
                containsColor = isColorApplied,
                containsTime = isSpeedApplied,
                containsVisual = isVisualApplied,
                containsMask = isMaskApplied,
                containsMusic = isMusic,
                containsText = isTextApplied,
                containsSticker = isStickerApplied,
                containsInteraction = isInteractionEffectsApplied,
                containsBlur = isBlurEffectApplied,
                containsCaptions = isCaptionsEffectApplied,
                containsAutoCutState = isAutoCutEffectApplied,
                showCaptions = canShowCaptions
            )
        )
    }

    private fun notifyAppliedEffectsChanged() {
        // Whether the helper holds applied effects of any type; a null helper counts as none.
        effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffects() ?: false
    }

    private fun notifyPlayState(playState: PlayState) {
        // The parameter hides the property, so this.playState is needed here.
        this.playState.value = playState
    }

    private fun pauseVideoAndAudio() {
        pauseVideo()
        pauseAudio()
    }

    internal fun pauseAudio() {
        // The player is reset after pausing, and startPlayback prepares the track again before the
        // next play.
        audioPlayer.pause()
        audioPlayer.reset()
        isAudioPlayerPlaying.postValue(false)
    }

    // The video restarts from 0 while the audio loop starts at offsetMs, so both begin together.
    // With no applied sound only the video restarts.
    private fun playRecommendedSound(offsetMs: Long, targetDurationMs: Long) {

        restartVideo()
        appliedRecommendedSound?.let { appliedSound ->
            startPlayback(appliedSound, offsetMs, targetDurationMs)
            audioPlayer.setVolume(appliedSound.volume)
        }
    }

    // Example: a sound starting at 5000 on its source, at video position 3000, loops 5000 to 5000
    // plus the total and seeks the audio to 8000.
    private fun playRecommendedSoundAndSeekTo(
        positionMs: Long
    ) {
        appliedRecommendedSound?.let { appliedSound ->
            startPlayback(appliedSound, appliedSound.startOnSourceMs, durationHelper.totalDuration.toLong())
            audioPlayer.setVolume(appliedSound.volume)
            audioPlayer.seekTo((appliedSound.startOnSourceMs + positionMs))
        }
    }

    // Loops from the applied start over the whole video duration; with no applied sound only the
    // video restarts.
    private fun playRecommendedSoundFromCurrentPosition() {
        playRecommendedSound(
            appliedRecommendedSound?.startOnSourceMs ?: 0L,
            durationHelper.totalDuration.toLong()
        )
    }

    private fun prepareInitialCaptions(videoRanges: List<VideoRecordRange>) {
        val captionsProcessor = captionsProcess.captionsProcessor
        val validationResult = captionsProcessor.getCaptionsProcessingValidationType(videoRanges)

        // Processing needs the caption licence, no picture-in-picture, a validation result of
        // AVAILABLE and the repository's auto-cut flag cleared.
        supportsCaptionsProcessing =
            FenriroLicenseManager.getLicense().supportsClosedCaptions && !isPipApplied &&
                    validationResult == CaptionProcessingValidationType.AVAILABLE &&
                    !effectsRepository.isAutoCutFlagUserForClosedCaptionsProcessing

        if (supportsCaptionsProcessing) {
            viewModelScope.launch(
                context = EmptyCoroutineContext
            ) {
                prepareInitialCaptionsUpload(videoRanges)
            }
        }
    }


    // Adds the blur to objectsEffectsData and returns its timed effect without adding it to
    // effectsRepository. A type that is neither circle nor square returns null and adds nothing.
    internal fun putBlurEffect(
        parcelUuid: ParcelUuid, maskBitmap: Bitmap, coordinatesParams: ObjectEffectCoordinatesParams,
        startOnTimelineMs: Long, effectDurationMs: Long, timelineIndex: Int, creationTimestampMs: Long,
        title: String, titleIndex: Int, type: String, squareSize: Int
    ): VisualTimedEffect? {
        val blurShapeType = when {
            ObjectEffect.BlurEffect.ShapeType.isCircle(type) -> ObjectEffect.BlurEffect.ShapeType.Circle
            ObjectEffect.BlurEffect.ShapeType.isSquare(type) -> ObjectEffect.BlurEffect.ShapeType.Square
            else -> null
        } ?: return null

        val ef = ObjectEffect.BlurEffect(
            uuid = parcelUuid,
            startOnTimelineMs = startOnTimelineMs,
            effectDurationMs = effectDurationMs,
            timelineIndex = timelineIndex,
            coordinatesParams = coordinatesParams,
            creationTimestampMs = creationTimestampMs,
            selected = false,
            title = title,
            titleIndex = titleIndex,
            type = blurShapeType,
            maskBitmap = maskBitmap,
            squareSize = squareSize
        )

        // plus builds a new set, so observers receive a new value.
        val newSet = objectsEffectsData.value?.plus(ef) ?: setOf(ef)
        objectsEffectsData.value = newSet

        val rect = RectParams().apply {
            setCoordinates(
                coordinatesParams.x,
                coordinatesParams.y,
                coordinatesParams.width,
                coordinatesParams.height,
                coordinatesParams.scale,
                coordinatesParams.rotation,
                transformationMatrix
            )
        }

        val videoEffect = VideoEffectsHelper.createBlurEffect(parcelUuid.uuid, maskBitmap, rect, squareSize)

        return createVisualTypedEffect(
            videoEffect,
            startOnTimelineMs.toInt(),
            effectDurationMs.toInt(),
        )
    }

    // Builds a caption effect; isCaptionType lets updateCaptionsEffectCoordinates move it together
    // with the other captions.
    private fun putCaptionsEffect(
        uuid: ParcelUuid,
        bitmap: Bitmap,
        appearance: JallaLioAppearanceParams,
        params: ObjectEffectCoordinatesParams,
        startOnTimeline: Long,
        duration: Long,
        order: Int,
        creationTime: Long
    ): VisualTimedEffect {
        val rectParams = RectParams()
        val videoEffect = VideoEffectsHelper.createCaptionsEffect(uuid.uuid, bitmap, rectParams)

        val ef = ObjectEffect.TextEffect(
            uuid = uuid,
            startOnTimelineMs = startOnTimeline,
            effectDurationMs = duration,
            timelineIndex = order,
            coordinatesParams = params,
            creationTimestampMs = creationTime,
            appearanceParams = appearance,
            bitmap = bitmap,
            isCaptionType = true
        )

        // rectParams is already handed to the drawable, so setting its coordinates now places the
        // caption. Later moves go through the drawable's renderParamsProvider, as in
        // updateObjectEffectCoordinates.
        rectParams.setCoordinates(
            params.x,
            params.y,
            params.width,
            params.height,
            params.scale,
            params.rotation,
            transformationMatrix
        )

        val newSet = objectsEffectsData.value?.plus(ef) ?: setOf(ef)
        objectsEffectsData.value = newSet

        return createVisualTypedEffect(
            videoEffect,
            startOnTimeline.toInt(),
            duration.toInt()
        )
    }


    /**
     * Adds sticker effect on specific place with rotation and size. Returns [VisualTimedEffect]
     *
     * @param parcelUuid unique id.
     * @param stickerUri [Uri] of local resource
     * @param coordinatesParams ObjectEffectCoordinatesParams.
     * @param startOnTimelineMs start in milliseconds on the timeline.
     * @param effectDurationMs duration in milliseconds.
     * @param timelineIndex order/index on timeline.
     * @param creationTimestampMs unique time when effect was added
     * */
    internal fun putStickerEffect(
        parcelUuid: ParcelUuid,
        stickerUri: Uri,
        coordinatesParams: ObjectEffectCoordinatesParams,
        title: String,
        startOnTimelineMs: Long,
        effectDurationMs: Long,
        timelineIndex: Int,
        creationTimestampMs: Long,
        isHiRes: Boolean,
        hiResUrl: String
    ): VisualTimedEffect {
        // Copy of the current set; it is changed and assigned back below.
        val effectSet: MutableSet<ObjectEffect> =
            objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()

        val rectParams = RectParams()

        val videoEffect = VideoEffectsHelper.createGifEffect(parcelUuid.uuid, stickerUri, rectParams)

        val ef = ObjectEffect.StickerEffect(
            uuid = parcelUuid,
            startOnTimelineMs = startOnTimelineMs,
            effectDurationMs = effectDurationMs,
            timelineIndex = timelineIndex,
            coordinatesParams = coordinatesParams,
            creationTimestampMs = creationTimestampMs,
            uri = stickerUri,
            isHiRes = isHiRes,
            title = title,
            hiResUrl = hiResUrl
        )

        rectParams.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )

        effectSet.add(ef)
        objectsEffectsData.value = effectSet

        // A low-res sticker starts loading its hi-res version; handleLoadHiResStickerResult then
        // marks it hi-res.
        if (!isHiRes) {
            loadHiResGif(parcelUuid, stickerUri, hiResUrl)
        }

        return createVisualTypedEffect(
            videoEffect,
            startOnTimelineMs.toInt(),
            effectDurationMs.toInt(),
        )
    }

    // Builds a plain, non-caption text effect, adds it to objectsEffectsData and returns its timed
    // effect for the caller to add to the repository.
    private fun putTextEffect(
        uuid: ParcelUuid,
        bitmap: Bitmap,
        appearanceParams: JallaLioAppearanceParams,
        coordinatesParams: ObjectEffectCoordinatesParams,
        startMs: Long,
        durationMs: Long,
        timelineIndex: Int,
        creationTimestampMs: Long
    ): VisualTimedEffect {
        val params = RectParams()
        val textEffect = VideoEffectsHelper.createTextEffect(uuid.uuid, bitmap, params)

        val stickerEffect = ObjectEffect.TextEffect(
            uuid,
            startMs,
            durationMs,
            timelineIndex,
            coordinatesParams,
            creationTimestampMs,
            appearanceParams,
            bitmap,
            false
        )

        params.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )
        // With no current set, the set holds only this effect.
        objectsEffectsData.run {
            val oldSet = value?.plus(stickerEffect)
            value = oldSet ?: setOf(stickerEffect)
        }
        return createVisualTypedEffect(textEffect, startMs.toInt(), durationMs.toInt())
    }

    internal fun removeAllObjectEffects() {
        // Interaction effects are kept and every other object effect is removed. Their files stay:
        // the session being restored may still name them.
        objectsEffectsData.value?.filterNot { it is ObjectEffect.InteractionEffect }?.forEach {
            removeObjectEffect(it, false)
        }
    }

    private fun requestRecommendedSoundsVolume() {
        // musicVolume is non-zero only while the preview plays. Example: volume 0.8 while playing
        // is converted to the user scale; stopped gives 0 and hides the hint.
        val params = advancedAudioVolumeParamsProvider.provide(currentVideoRecordRanges)
        _recommendedSoundsVolume.value = AdvancedAudioVolumeParams(
            originalVolume = params.originalVolume,
            originalAvailable = params.originalAvailable,
            musicVolume = (if (isAudioPlayerPlaying.value == true) appliedRecommendedSound?.volume ?: 0f else 0f).asUserAudioVolume(),
            isHintAvailable = appliedRecommendedSound != null && isAudioPlayerPlaying.value == true
        )
    }

    // Deletes the file of every object effect before clearing. The empty set and history are
    // posted, so objectsEffectsData.value still holds the old set until the main thread applies
    // the post.
    internal fun resetEffects() {
        effectsRepository.resetEffects()
        timeEffectsHistoryStack.clear()
        visualEffectsHistoryStack.clear()
        maskEffectsHistoryStack.clear()
        objectsEffectsData.value?.forEach { objectEffect ->
            deleteEffectFile(objectEffect)
        }
        objectsEffectsData.postValue(setOf())
        effectHistoryData.postValue(Stack())
        resetLastColorEffect()
    }

    private fun resetLastColorEffect() {
        // Only the handler's last LUT is reset; lastColorEffect keeps its value.
        arEffectHandler.resetLastLutEffect()
    }

    // Returns the launched Job so callers can join it.
    internal suspend fun restoreEffects(): Job =
        viewModelScope.launch(context = CoroutineDispatcherProvider.IO) {
            restoreEffectsCoroutine()
        }

    internal fun restorePlayback(continuePlayback: Boolean) {
        // true restarts from 0; false resumes from the last reported position, or 0 when none was
        // reported.
        val playPosition = (if (continuePlayback) 0 else editorPositionUpdateData.value) ?: 0
        videoPlayer?.seekTo(playPosition)
        videoPlayer?.play(true)
        playState.value = PlayState.PLAYING

        // A preview paused by the user stays paused; only the video resumes.
        if(!audioPausedByUser) {
            playRecommendedSoundAndSeekTo(playPosition.toLong())
        }
    }

    // The bitmap loads on IO. putCaptionsEffect and putTextEffect set objectsEffectsData.value, so
    // the caller must resume on the main thread.
    internal suspend fun restoreTextEffect(effect: SerializableObjectEffectParams.Text): VisualTimedEffect {
        val bitmap = withContext(CoroutineDispatcherProvider.IO) {
            sessionHelper.getTextBitmap(effect.bitmapUri)
        }
        return with(effect) {
            if (appearanceParams.isCaptionEffect) {
                putCaptionsEffect(
                    uuid,
                    bitmap,
                    appearanceParams,
                    coordinatesParams,
                    startOnTimelineMs,
                    effectDurationMs,
                    timelineIndex,
                    creationTimestampMs
                )
            } else {
                putTextEffect(
                    uuid,
                    bitmap,
                    appearanceParams,
                    coordinatesParams,
                    startOnTimelineMs,
                    effectDurationMs,
                    timelineIndex,
                    creationTimestampMs
                )
            }
        }
    }

    private inline fun <reified T : SerializableEffectParams> List<T>.sameAs(other: List<T>) = this.size == other.size &&
            (this zip other).all { (left, right) ->
                T::class.memberProperties.all {
                    when (val a = it.get(left)) {
                        is Uri -> when (val b = it.get(right)) {
                            is Uri -> a.lastPathSegment == b.lastPathSegment
                            else -> a == b
                        }
                        else -> it.get(left) == it.get(right)
                    }
                }
            }

    // Copies the current draft, clears the copy's parent, takes the resulting current draft and
    // links it to the copy as parent. It then makes the copy current, updates the parent effects
    // from the session file and makes the new draft current again. The copy is returned.
    internal fun saveCurrentDraft(): Draft {
        launchDraftSavingNotifyJob()
        var copiedDraft = draftManager.copy()
        draftManager.update(copiedDraft.copy(parent = null))
        val newCurrentDraft = draftManager.current.value as Draft
        draftManager.update(newCurrentDraft.copy(parent = copiedDraft))
        draftManager.setCurrentDraft(copiedDraft)

        sessionProvider.updateParentEffects(sessionHelper.sessionParamsFile)

        var isCameraRecorded = true
        // Stays true when the preview uri is not a file uri, because toFile throws
        // IllegalArgumentException for other schemes.
        try {
            isCameraRecorded = newCurrentDraft.preview.uri.toFile().isEmpty()
        } catch (_: IllegalArgumentException) {
        }
        draftManager.setCurrentDraft(newCurrentDraft, isCameraRecorded)
        draftWaitSavingJob?.cancel()
        _waitingState.value = WaitingState.DraftSaved
        return copiedDraft
    }

    // doOnSerialize runs from serializeAllEffectsAndThen; when serialization is disabled it never
    // runs, so onNext's follow-up action does not run either.
    internal fun serializeAllEffects(doOnSerialize: () -> Unit = {}) {
        if (!effectsSerializationEnabled) return

        viewModelScope.launch(context = CoroutineDispatcherProvider.IO) {
            serializeAllEffectsAndThen(doOnSerialize)
        }
    }

    private fun serializeEffect(effect: ObjectEffect) {
        // Serializes one object effect on IO without waiting for it.
        viewModelScope.launch(context = CoroutineDispatcherProvider.IO) {
            serializeEffectObject(effect)
        }
    }

    internal fun setExportParams(effectToApply: VideoRangeList) {
        // The cast needs every music effect to be an EditorMusicEffect, or it throws.
        val currentMusicEffects =
            effectsRepository.musicEffects.map { (it as EditorMusicEffect).copy() }

        with(exportParamsHolder) {
            // Stores copies of the music and timed effects taken now, so later edits do not change
            // the params handed to export.
            exportTaskParams =
                ExportTaskParams(
                    videoRanges = effectToApply,
                    effects = effectsRepository.effects.deepCopy(),
                    musicEffects = currentMusicEffects,
                    videoVolume = effectsRepository.originalVideoVolume,
                    coverFrameSize = preferredVideoSize,
                    aspect = aspectRatio,
                    videoResolution = mediaResolutionProvider.provideOptimalEditorVideoSize()
                )
        }
    }

    // Sends the list to the player if one exists.
    private fun setMusicEffect(musicEffect: List<MusicEffect>) {
        videoPlayer?.setMusicEffects(musicEffect)
    }

    internal fun shouldUpdateCurrentDraft(): Boolean =
        draftManager.isCurrentDraftInEdit

    /**
     * Effects are ordered by start time, then by duration, then by drawable class name.
     */
    private fun List<SerializableTimedEffectParams>.sorted() =
        sortedWith(compareBy(
            { it.startOnTimelineMs },
            { it.effectDurationMs },
            { it.drawableClassName },
        ))

    // Example: start 5000 and duration 15000 loop the source from 5000 to 20000.
    private fun startPlayback(musicEffect: EditorMusicEffect, startMs: Long = 0L, durationMs: Long) {
        audioPlayer.prepareTrack(musicEffect.sourceUri)
        startPlaybackMs = startMs
        endPlaybackMs = startMs + durationMs
        audioPlayer.playRangeInLoop(startPlaybackMs, endPlaybackMs)

        isAudioPlayerPlaying.postValue(true)
    }

    // Ends the effect at the current position, with negatives clamped to 0 and a missing position
    // taken as 0, then turns speed effects back on and clears the applying uuid.
    internal fun stopApplyingEffectInternal(timedEffectUuid: UUID) {
        effectsRepository.findEffect(timedEffectUuid)?.let { effect ->
            val position = editorPositionUpdateData.value ?: 0
            val positionMax = max(position, 0)
            val endTimeBundle = durationHelper.getTimeBundleFromTotalPosition(positionMax)
            effect.setEnd(endTimeBundle, positionMax)
            effectsRepository.updateEffect(effect)
        }

        videoPlayer?.enableSpeedEffects(true)
        editorApplyingEffect.value = null
    }

    private fun stopVideoThumbsThread() {
        // Stops collection, keeping the handler reference.
        thumbsCollectorHandler?.stopCollection()
    }

    fun downloadEffect(effect: Effect) {
        viewModelScope.launch {
            downloadEffectCoroutine(effect)
        }
    }

    fun applyInteractionEffect(interactionType: InteractionOnVideoType) {
        // Only tells the UI; the effect is added by putFullRangedInteractionEffect.
        interactionOnVideoJustAdded.value = Event(interactionType)
    }

    fun calculateWaveBlocks(blocksCount: Int) {
        // Cleared first, so the UI shows nothing until the new blocks arrive.
        _waveBlocks.value = listOf()
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            WaveBlocksCalculation(this@EditorViewModel, blocksCount)()
        }
    }

    fun closeDraft(isSaveDraft: Boolean) {
        // The save notification starts only when the draft is saved.
        if (isSaveDraft) launchDraftSavingNotifyJob()
        closeDraftJob = viewModelScope.launch(EmptyCoroutineContext) {
            closeDraftCoroutine(isSaveDraft)
        }
    }

    fun clearCurrentSessionAutoCut() {
        clearDataJob = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            ClearCurrentSessionAutoCutBody(this@EditorViewModel)()

            // Set from the IO coroutine after the body has run; it is not released through
            // videoPlayerProvider here.
            videoPlayer = null
        }
    }

    fun clearCurrentSession() {
        clearDataJob = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            ClearCurrentSessionBody(this@EditorViewModel)()
        }
    }

    fun containsDraftChanges(): Boolean {
        val parentEffects = sessionProvider.currentSession.parentEffects
        val musicEffects = SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(effectsRepository.musicEffects)
        val objectEffects = SessionJsonSerializerHelper.prepareObjectEffectsForSerialization(
            objectsEffectsData.value ?: emptySet(), sessionHelper
        ).sortedBy { it.creationTimestampMs + it.effectDurationMs }
        val timedEffects = SessionJsonSerializerHelper.prepareTimedEffectsForSerialization(effectsRepository.effects)

        // No saved parent effects means there is nothing to compare, which counts as a change.
        parentEffects ?: return true

        val areSameMusicEffects = parentEffects.musicEffects.let { savedMusicEffects ->
            savedMusicEffects.size == musicEffects.size && savedMusicEffects.zip(musicEffects)
                .all { (savedMusicEffect, sessionMusicEffect) ->
                    val isDeepEquals = SerializableMusicEffectParams::class.memberProperties.all { prop ->
                        val value1 = prop.get(savedMusicEffect)
                        val value2 = prop.get(sessionMusicEffect)
                        // Uris are compared by their last path segment only
                        if (value1 is Uri && value2 is Uri) value1.lastPathSegment == value2.lastPathSegment
                        else value1 == value2
                    }
                    isDeepEquals
                }
        }

        val areSameObjectEffects = parentEffects.objectEffects.sortedBy {
            it.creationTimestampMs + it.effectDurationMs
        }.let { savedObjectEffects ->
            savedObjectEffects.size == objectEffects.size && savedObjectEffects.zip(objectEffects)
                .all { (savedObjectEffect, sessionObjectEffect) ->
                    SerializableObjectEffectParams::class.memberProperties.all { prop ->
                        val value1 = prop.get(savedObjectEffect)
                        val value2 = prop.get(sessionObjectEffect)
                        if (value1 is Uri && value2 is Uri) value1.lastPathSegment == value2.lastPathSegment
                        else value1 == value2
                    }
                }
        }

        val areSameVisualEffects = parentEffects.visualEffects.sorted().let { savedTimedEffects ->
            val sortedTimedEffects = timedEffects.sorted()
            savedTimedEffects.size == sortedTimedEffects.size &&
                    savedTimedEffects.zip(sortedTimedEffects).all { (timedEffect1, timedEffect2) ->
                        SerializableTimedEffectParams::class.memberProperties.all { prop ->
                            val value1 = prop.get(timedEffect1)
                            val value2 = prop.get(timedEffect2)
                            val isDeepEquals =
                                if (value1 is Uri && value2 is Uri) value1.lastPathSegment == value2.lastPathSegment
                                else value1 == value2
                            isDeepEquals
                        }
                    }
        }

        // Compared case-insensitively. A saved session without a colour differs from any current
        // LUT name.
        val isSavedLutFeatureActual = parentEffects.color?.title?.lowercase() ==
                arEffectHandler.lastLutEffect.name.lowercase()
        val saveVolume = parentEffects.videoVolume == effectsRepository.originalVideoVolume

        // Any difference in LUT, volume, music, object or timed effects makes the result true.
        return !(isSavedLutFeatureActual && saveVolume &&
                areSameMusicEffects && areSameObjectEffects && areSameVisualEffects)
    }


    fun cancelAppliedEffects() {
        val helper = actionEffectsHelper ?: return
        // A null helper or a null cancel result does nothing.
        val effectsToCancel = helper.cancel() ?: return

        effectsToCancel.forEach {
            when (it.type) {
                // the effect was applied: remove it again
                10 -> {
                    effectsRepository.removeEffect(it.effect.uuid)
                    it.effect.ifMask { effect ->
                        arEffectHandler.dispatchExternalAnalyticsMaskEvent(
                            "mask_canceled",
                            effect.name
                        )
                    }
                }
                // the effect was deleted: restore it
                11 -> {
                    findEffectToRestore(it.effect.uuid) { restoredEffect ->
                        effectsRepository.addEffect(restoredEffect)
                    }
                }
            }
        }
    }

    // Only the effects recorded by the current helper count; none means no changes.
    fun containsVisualOrTimeEffectChanges(): Boolean =
        actionEffectsHelper?.containsChanges() ?: false

    fun deleteCurrentAutoCutTrack() {
        restartVideo()
        autoCutMusicHelper.deleteCurrentTrack()
    }

    // Stops the preview and puts back the repository's own music and the video volume saved on
    // entering the screen. The playing flag is cleared twice, once by pauseAudio's post and once
    // by the launched setter.
    fun discardRecommendedSound() {
        viewModelScope.launch {
            isAudioPlayerPlaying.value = false
        }
        pauseAudio()
        appliedRecommendedSound = null
        autoCutMusicHelper.cancelTrackDownloading()
        cancelCollectionOfDownloadingState()
        if (videoPlayer?.isPrepared == true) {
            setMusicEffect(effectsRepository.musicEffects)
            setOriginalVideoVolume(startOriginalVideoVolume)
        }
        restartVideo()
    }

    // Delegates to the repository.
    fun containsAutoCutEffects(): Boolean = effectsRepository.containsAutoCutEffects()

    fun containsChanges(): Boolean = containEffects()


    // Replaces the text effect with one under a new uuid: the old timed effect, object and bitmap
    // file go, the new bitmap is saved under the new uuid, and a new timed effect is added.
    fun changeTextEffect(effect: ObjectEffect.TextEffect) {
        val viewEffects =
            objectsEffectsData.value?.toMutableSet() ?: mutableSetOf<ObjectEffect>()

        effectsRepository.removeEffect(effect.uuid.uuid)
        findObjectEffectByUuid(effect.uuid)?.let { viewEffects.remove(it) }
        deleteEffectFile(effect)

        val rectParams = RectParams()
        // The new uuid gives the bitmap file a name of its own, since deleteEffectFile matched the
        // old uuid.
        val newUUID = UUID.randomUUID()
        val newEffectDrawable = VideoEffectsHelper.createTextEffect(newUUID, effect.bitmap, rectParams)

        val newEffect = effect.copy(
            uuid = ParcelUuid(newUUID),
            creationTimestampMs = System.currentTimeMillis()
        )
        sessionHelper.saveTextBitmap(newEffect.uuid, newEffect.bitmap, true)
        val coordinatesParams = newEffect.coordinatesParams
        rectParams.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )

        viewEffects.add(newEffect)

        effectsRepository.addEffect(
            createVisualTypedEffect(
                newEffectDrawable,
                newEffect.startOnTimelineMs.toInt(),
                newEffect.effectDurationMs.toInt()
            )
        )

        objectsEffectsData.value = viewEffects
    }


    // While playing, it pauses and restarts the video; otherwise it resumes the preview from the
    // applied start, and the flag records which choice the user made.
    private fun toggleAudioPlayerPlay() {
        when (isAudioPlayerPlaying.value) {
            true -> {
                audioPausedByUser = true
                pauseAudio()
                restartVideo()
            }
            else -> {
                audioPausedByUser = false
                playRecommendedSoundFromCurrentPosition()
            }
        }
    }

    /**
     * Promotes the current draft over its parent: drops the parent link,
     * deletes the parent draft and saves the current one.
     * Without a parent the current draft is returned unchanged.
     */
    internal fun updateCurrentDraft(): Draft {
        val draft = draftManager.current.value
        val parent = draft.parent ?: return draft
        val newDraft = draft.copy(parent = null)
        draftManager.update(newDraft)
        draftManager.delete(parent)
        // saveCurrentDraft copies the now parentless draft and returns that copy, not newDraft.
        return saveCurrentDraft()
    }

    internal fun updateInRepository(effect: ObjectEffect.BlurEffect) {
        val typedEffect = effectsRepository.findEffect(effect.uuid.uuid) ?: return
        // Only drawables that implement MaskReloader get a reload request.
        if (typedEffect.drawable !is MaskReloader) return
        (typedEffect.drawable as MaskReloader).requestMaskReload()
        effectsRepository.updateEffect(typedEffect)
    }

    internal fun updateMaskBitmap(effect: ObjectEffect.BlurEffect) {
        // Redraws the blur shape into the existing mask bitmap in place.
        effect.maskBitmap.drawBlurMask(effect.coordinatesParams, effect.type)
    }

    // Moves all captions together. isByHandle is passed on as the flag that serializes each
    // caption. The originals are iterated while the copy changes, and the copy is published at the
    // end.
    private fun updateCaptionsEffectCoordinates(
        objectCoordinatesParams: ObjectEffectCoordinatesParams,
        viewCoordinatesParams: ObjectEffectCoordinatesParams,
        isByHandle: Boolean
    ) {
        val viewEffects =
            objectsEffectsData.value?.toMutableSet() ?: mutableSetOf<ObjectEffect>()
        objectsEffectsData.value?.filter {
            it.isCaptionEffect
        }?.forEach {
            changeCoordinatesOfCaptionEffectAndSerialize(
                objectCoordinatesParams,
                it as ObjectEffect.TextEffect,
                viewEffects,
                viewCoordinatesParams,
                isByHandle
            )
        }
        objectsEffectsData.value = viewEffects
    }

    internal fun List<SerializableMusicEffectParams>.toEditorMusicEffect(): List<EditorMusicEffect> {
        // The equalizer is found by filter graph string, and no match leaves equalizerEffect null.
        // The unnamed null fills the constructor slot after sourceDurationMs.
        return this.map { serializedParams ->
            val sourceUri = serializedParams.sourceUri
            val effectFilter = editorEffects.equalizer.find {
                (it.provide() as EqualizerEffect).filterGraph == serializedParams.equalizerEffectFilter
            }
            val fingerprintEffect = effectFilter?.provide() as EqualizerEffect?

            EditorMusicEffect(
                uuid = serializedParams.uuid,
                sourceUri = sourceUri,
                effectDurationMs = serializedParams.effectDurationMs,
                startOnSourceMs = serializedParams.startOnSourceMs,
                startOnTimelineMs = serializedParams.startOnTimelineMs,
                volume = serializedParams.volume,
                timelineIndex = serializedParams.timelineIndex,
                playUri = serializedParams.playUri,
                normalSpeedEffectDurationMs = serializedParams.normalSpeedEffectDurationMs,
                equalizerEffect = fingerprintEffect,
                fadeEffect = serializedParams.fadeEffect,
                sourceTitle = serializedParams.sourceTitle,
                sourceDurationMs = serializedParams.sourceDurationMs,
                null,
                type = serializedParams.type,
                sourceArtist = serializedParams.sourceArtist,
                initialUri = serializedParams.initialUri,
                coverUrl = serializedParams.coverUrl,
                sourceTrackUrl = serializedParams.sourceTrackUrl,
                subtitle = serializedParams.subtitle
            )
        }
    }

    // Matches by ParcelUuid; null if there is no set or no match.
    fun findObjectEffectByUuid(uuid: ParcelUuid) = objectsEffectsData.value?.find { it.uuid == uuid }

    fun endUpdateObjectEffectCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams,
        aspectChanged: Boolean
    ) {
        // Captions move as a group; other effects move alone. The third argument becomes the
        // callee's serialize and publish flag.
        if (effect.isCaptionEffect) {
            updateCaptionsEffectCoordinates(effect.coordinatesParams, coordinatesParams, aspectChanged)
        } else {
            updateObjectEffectCoordinates(effect, coordinatesParams, aspectChanged)
        }
    }

    // A null type keeps every editor music effect; otherwise only matching types. Example: start
    // 2000 with duration 10000 gives a TrackData range of 2000 to 12000.
    fun getMusicTrackData(musicEffectType: MusicEffectType? = null): List<TrackData> =
        appliedMusicEffects
            .filterIsInstance<EditorMusicEffect>()
            .filter {
                musicEffectType?.let { type -> it.type == type } ?: return@filter true
                it.type == musicEffectType
            }
            .map {
                TrackData(
                    it.uuid.uuid,
                    it.sourceTitle,
                    it.sourceUri,
                    it.sourceArtist,
                    it.startOnSourceMs,
                    it.startOnSourceMs + it.effectDurationMs
                )
            }

    fun handleAppliedEffects(
        event: Int,
        history: Stack<ArrayList<TimeLineEntryPosition>>
    ) {
        // The given stack becomes the live one without a copy, so later changes the caller makes
        // to it show here. Unknown codes replace nothing.
        when (event) {
            1001 -> {
                maskEffectsHistoryStack = history
            }

            2002 -> {
                timeEffectsHistoryStack = history
            }

            2001 -> {
                visualEffectsHistoryStack = history
            }
        }

        if (!isEffectRestorationInProgress.get()) {
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    containsColor = effectsRepository.containsColorEffect(),
                    containsVisual = effectsRepository.containsVisualEffect(),
                    containsTime = effectsRepository.containsTimeEffect(),
                    containsMusic = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                    containsText = effectsRepository.containsTextEffect(),
                    containsSticker = effectsRepository.containsStickerEffect(),
                    containsInteraction = containsInteractionEffect(),
                    containsMask = effectsRepository.containsMaskEffect(),
                    containsBlur = effectsRepository.containsBlurEffect(),
                    containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutState = containsAutoCutEffects(),
                    showCaptions = canShowCaptions
                )
            )
        }
    }

    fun handleAutoCutTrackClicked(autoCutTrackWithState: AutoCutTrackWithState) {
        // Default starts the download, Done toggles the preview and InProgress ignores the click.
        when (autoCutTrackWithState.downloadingState) {
            is AutoCutDownloadState.Default -> {
                pauseAudio()
                audioPausedByUser = false
                autoCutMusicHelper.downloadTrack(
                    viewModelScope,
                    autoCutTrackWithState.autoCutTrack.id,
                    autoCutTrackWithState.autoCutTrack.trackUrl
                )
            }
            is AutoCutDownloadState.Done -> {
                //when user switch music after adjusting we disable adjustment on current music
                if (isAudioPlayerPlaying.value == true) {
                    // Switching while audio plays resets the start to 0 and the volume to 1.0
                    // before the toggle pauses it.
                    appliedRecommendedSound = appliedRecommendedSound?.copy(startOnSourceMs = 0L, volume = 1.0F)
                    calculateAdjustTrackData()
                }
                toggleAudioPlayerPlay()
            }
            // A track still downloading ignores clicks.
            is AutoCutDownloadState.InProgress -> Unit
        }
    }

    fun handleTrack(hostFragment: WeakReference<Fragment>, intent: Intent, block: (TrackData) -> Unit) {
        musicTrackProvider.handleResult(hostFragment, intent, block)
    }

    override fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta) {
        // index of the first thumbnail of each video range in the flattened thumbnails list
        val thumbsCount = (0..0) + result.videoRangesThumbsMeta
            .dropLast(1)
            .map { it.thumbsCount }
            .runningFold(0, Int::plus)
            .drop(1)

        thumbnailsStartIndices = result.videoRangesThumbsMeta.map { it.uuid }.zip(thumbsCount, ::Pair).toMap()

        thumbsMetaData.value = result
    }

    override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        // Flattened in the map's iteration order, which thumbnailsStartIndices assumes matches the
        // range order.
        _thumbnailsBitmapData.tryEmit(data.values.flatten())
    }

    // Read from the current session on each call.
    fun isDraftsMode(): Boolean = sessionProvider.currentSession.isDraftsMode.value

    fun loadTextFonts(effect: ObjectEffect.TextEffect?) {
        viewModelScope.launch(EmptyCoroutineContext) {
            loadTextFontsCoroutine(effect)
        }
    }

    // Order matters: ranges and picture-in-picture are recorded and the repository prepared before
    // captions, then the player is created. Only a prepared player gets ranges, effects and
    // callbacks; otherwise durations stay unset.
    fun onOpen(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        currentVideoRecordRanges = videoRanges
        isPipApplied = videoRanges.isPipApplied
        StringBuilder().append("Open editor : ").append(videoRanges)

        effectsRepository.prepare()
        prepareInitialCaptions(videoRanges)
        val instance = videoPlayerProvider.getInstance(preferredVideoSize)
        videoPlayer = instance
        if (instance.isPrepared) {
            // Volumes are synced from the saved session file before the player and durationHelper
            // receive the ranges.
            val syncedVideoRecordRanges = syncVideoRangesAndVolume(videoRanges)
            instance.enableObjectEffects(false)
            instance.setScaleType(playerScaleType)
            instance.setCallback(videoPlayerCallback)
            instance.setSurfaceHolder(surfaceHolder)
            instance.setVideoRanges(syncedVideoRecordRanges, 0)
            instance.setEffects(effectsRepository.effects)
            instance.setMusicEffects(effectsRepository.musicEffects.toList())
            instance.setMaskEffectsListener(maskEffectsListener)
            // Callbacks are added on every open; releaseResources removes them.
            effectsRepository.addEffectsCallback(onEffectsChangedCallback)
            effectsRepository.addMusicEffectsCallback(onMusicEffectsChangedCallback)
            durationHelper.setVideoRanges(syncedVideoRecordRanges)
            val totalDuration = syncedVideoRecordRanges.calculateDuration().toInt()
            // Total of the synced ranges, used as the full range of new object effects.
            editorTotalDurationData.value = totalDuration
        } else {
            Log.w("EditorViewModel", "Player error: Player is not prepared")
        }
    }

    // Unlike onOpen, it passes the ranges unsynced and leaves durations, captions and
    // picture-in-picture state as they were.
    fun onReOpen(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        val instance = videoPlayerProvider.getInstance(preferredVideoSize)
        videoPlayer = instance
        if (instance.isPrepared) {
            instance.enableObjectEffects(false)
            instance.setScaleType(playerScaleType)
            instance.setCallback(videoPlayerCallback)
            instance.setSurfaceHolder(surfaceHolder)
            instance.setVideoRanges(videoRanges, 0)
            instance.setEffects(effectsRepository.effects)
            instance.setMusicEffects(effectsRepository.musicEffects.toList())
            instance.setMaskEffectsListener(maskEffectsListener)
            effectsRepository.addEffectsCallback(onEffectsChangedCallback)
            effectsRepository.addMusicEffectsCallback(onMusicEffectsChangedCallback)
        } else {
            Log.w("EditorViewModel", "Player error: Player is not prepared")
        }
    }

    fun onDetach() {
        // Music is cleared first, so the posted music flag reflects only a changed video volume.
        effectsRepository.musicEffects = emptyList()

        if (!isEffectRestorationInProgress.get()) {
            val hasColorEffect = effectsRepository.containsColorEffect()
            val hasVisualEffect = effectsRepository.containsVisualEffect()
            val hasTimeEffect = effectsRepository.containsTimeEffect()
            val hasMusicEffect = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged()
            val hasTextEffect = effectsRepository.containsTextEffect()
            val hasStickerEffect = effectsRepository.containsStickerEffect()
            val hasInteractionEffect = containsInteractionEffect()
            val hasMaskEffect = effectsRepository.containsMaskEffect()
            val hasBlurEffect = effectsRepository.containsBlurEffect()
            val hasCaptionsEffect = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects()
            val hasAutoCutEffects = containsAutoCutEffects()
            val isCaptionsAvailable = canShowCaptions
            appliedEffectsStateData.postValue(
                    AppliedEffectsState(
                            hasColorEffect,
                            hasTimeEffect,
                            hasVisualEffect,
                            hasMaskEffect,
                            hasMusicEffect,
                            hasTextEffect,
                            hasStickerEffect,
                            hasInteractionEffect,
                            hasBlurEffect,
                            hasCaptionsEffect,
                            hasAutoCutEffects,
                            isCaptionsAvailable
                    )
            )
        }
        destroyCaptions()
    }

    fun onMusicLibraryOpened() {
        isMusicLibraryOpened = true
        // Both video and preview pause while the library is open.
        pauseVideoAndAudio()
    }

    fun onMusicLibraryClosed() {
        isMusicLibraryOpened = false
        // Resumes from the last position, with the preview unless the user paused it.
        restorePlayback(false)
    }

    // Compares with the current waiting state; any later state makes it false.
    fun isEffectsLoading(): Boolean = waitingState.value == WaitingState.EffectsLoading

    fun isDraftSaving(): Boolean = waitingState.value == WaitingState.DraftSaving

    fun onStart(needRestorePlayer: Boolean, needRestoreEffects: Boolean) {
        StringBuilder().append("onStart, needRestoreEffects = ").append(needRestoreEffects)
        // Serialization is enabled right away, before the coroutine runs. Inside it, downloading
        // state is collected before the effects (the AR effects lists, and in the plain normal
        // state the session's effects) and playback are restored.
        effectsSerializationEnabled = true
        viewModelScope.launch(EmptyCoroutineContext) {
            if (needRestoreEffects) {
                collectDownloadingState()
            }
            if (needRestorePlayer) {
                // Only called when needRestorePlayer is true; with only needRestoreEffects the
                // download collection starts and nothing is restored.
                startAndRestoreEffects(needRestoreEffects, restartPlayback = true)
            }
        }
    }

    fun onStop() {
        // Pauses the video and resets the audio preview.
        pauseVideoAndAudio()
    }

    /**
     * Forgets the pending jobs once they complete and stops thumbnail collection.
     */
    fun onBack() {
        clearDataJob?.invokeOnCompletion { clearDataJob = null }
        closeDraftJob?.invokeOnCompletion { closeDraftJob = null }
        stopVideoThumbsThread()
    }

    override fun onCleared() {
        // The handler is released before super.onCleared cancels viewModelScope.
        arEffectHandler.release()
        super.onCleared()
        stopVideoThumbsThread()
    }

    fun pauseVideo() {
        videoPlayer?.pause()
        // Also sets playState, which togglePlay reads.
        playState.value = PlayState.PAUSED
    }

    fun playVideo() {
        videoPlayer?.play(true)
        // PLAYING_ALONG_WITH_EFFECT differs from the PLAYING that restartVideo and restorePlayback
        // set.
        playState.value = PlayState.PLAYING_ALONG_WITH_EFFECT
    }

    fun loadThumbs(params: ThumbnailsView.ThumbParams, videoRanges: List<VideoRecordRange>) {
        // Any earlier collection stops before a new request is sent.
        stopVideoThumbsThread()

        val totalVideoDuration = durationHelper.totalDuration
        // Thumbnails are spaced over durationHelper's total, so onOpen's ranges must already be
        // set.
        val thumbsConfig = ThumbRequestParams.ThumbsConfig(
                params.imageWidth, params.imageHeight, params.numPerScreen, totalVideoDuration.toLong()
        )
        val videoRequestParams = videoRanges.map { range ->
            ThumbRequestParams.ThumbVideoRequestParams(
                    range.mediaId,
                    range.sourceUri,
                    range.playFromMs..range.playToMs,
                    range.rotation
            )
        }
        val thumbRequestParams = ThumbRequestParams(thumbsConfig, videoRequestParams)

        // Taken from the shared cache under this key; results go to thumbsMessageHandler.
        thumbsCollectorHandler = thumbCollectorsCache.getCollectorHandler("EditorViewModel", thumbsMessageHandler)
        thumbsCollectorHandler?.sendRequestParams(thumbRequestParams)
        thumbsCollectorHandler?.sendCollectAll()
    }

    fun onNext(
            videoRanges: VideoRangeList,
            isTransitionTransform: Boolean,
            onActionNext: (Boolean, Draft?) -> Unit
    ) {
        // Storage is checked before any dialog or serialization; when it fails, only the event is
        // sent.
        if (!hasEnoughSpaceForExport(videoRanges)) {
            actionEventData.value = Event(NotEnoughSpaceEvent)
            return
        }

        // Both actions serialize all effects first and call onActionNext only from its completion,
        // so the draft reflects serialized effects. Their argument tells the host to skip export.
        val noDraftAction = { skipExport: Boolean ->
            serializeAllEffects(NoDraftExportAction(this, videoRanges, onActionNext, skipExport))
        }
        val updateDraft = { skipExport: Boolean ->
            serializeAllEffects(UpdateDraftExportAction(this, videoRanges, onActionNext, skipExport))
        }

        // Transition transforms follow draftConfig; any other case runs the no-draft action
        // directly.
        if (isTransitionTransform) {
            val draftConfig = this.draftConfig
            when (draftConfig) {
                DraftConfig.ENABLED_ASK_IF_SAVE_NOT_EXPORT, DraftConfig.ENABLED_ASK_TO_SAVE -> {
                    // The dialog offers UPDATE when the current draft is being edited, and SAVE
                    // otherwise.
                    val alertType =
                            if (shouldUpdateCurrentDraft()) DraftAlertType.UPDATE else DraftAlertType.SAVE
                    _nextActionData.value = Event(
                            EditorNextAction.ShowDialog(
                                    alertType,
                                    OnNextUpdateDraftAction(updateDraft, draftConfig),
                                    NoDraftFalseAction(noDraftAction)
                            )
                    )
                }

                // Saves the draft with no dialog.
                DraftConfig.ENABLED_SAVE_BY_DEFAULT ->
                    _nextActionData.value =
                            Event(EditorNextAction.DoActionNext(UpdateDraftFalseAction(updateDraft)))

                // With drafts disabled, only the no-draft path runs.
                DraftConfig.DISABLED ->
                    _nextActionData.value =
                            Event(EditorNextAction.DoActionNext(NoDraftFalseActionAlt(noDraftAction)))
            }
        } else {
            _nextActionData.value = Event(EditorNextAction.DoActionNext(NoDraftFalseActionSecond(noDraftAction)))
        }
    }

    /**
     * Prepares the editor for the screen identified by [effectType]; codes that edit applied
     * effects restore the previous ones in the matching mode and rewind the player.
     */
    fun prepareEditorEffects(effectType: Int) {
        // Codes 1001, 2001 and 2002 map to modes 4, 3's counterparts as written: 4, 1 and 3, the
        // types getEffectProvider uses. The other listed codes handle their screen and return
        // early.
        val mode = when (effectType) {
            1000 -> {
                // Code 1000 records the current LUT and drops the helper and the history shown.
                lastColorEffect = arEffectHandler.lastLutEffect
                actionEffectsHelper = null
                effectHistoryData.value = Stack()
                return
            }
            1001 -> 4
            2001 -> 1
            2002 -> 3
            2005 -> {
                // Code 2005 turns on the sound controls, starts download handling, saves the video
                // volume, restarts the video and begins previewing the applied music.
                _isRecommendedSoundControlsEnable.postValue(true)
                collectDownloadingState()
                startOriginalVideoVolume = effectsRepository.originalVideoVolume
                restartVideo()
                appliedRecommendedSound = effectsRepository.musicEffects.firstOrNull() as? EditorMusicEffect
                calculateAdjustTrackData()
                if (videoPlayer != null) {
                    // The player's music is emptied while the preview plays through audioPlayer.
                    setMusicEffect(emptyList())
                }
                viewModelScope.launch {
                    autoCutMusicHelper.loadMusicTracks()
                }
                playRecommendedSoundFromCurrentPosition()
                return
            }
            2006 -> {
                // Code 2006 only publishes the volume params.
                requestRecommendedSoundsVolume()
                return
            }
            else -> return
        }
        // Loading happens before the applied check and the rewind, so the check reads the new
        // helper.
        loadPreviousEffects(effectType, mode)
        checkForAppliedEffectsOfType(mode)
        rewindPlayer()
    }

    fun prepareStartEffect(): Boolean {
        // False with no total duration. Example: total 10000 and position 10000 give false, and
        // position 9000 gives true and sets the play state.
        val totalDuration = editorTotalDurationData.value ?: return false
        if (totalDuration > (editorPositionUpdateData.value ?: 0)) {
            playState.value = PlayState.PLAYING_ALONG_WITH_EFFECT
            return true
        }
        return false
    }

    fun onAutoCutAdjustSoundDiscard() {
        // Puts back the start saved by startAutoCutAdjustSound and restarts the preview.
        appliedRecommendedSound = appliedRecommendedSound?.copy(startOnSourceMs = previousStartPosition)
        calculateAdjustTrackData()
        playRecommendedSoundFromCurrentPosition()
    }

    fun onAutoCutAdjustSoundSave() {
        // While audio plays, the adjusted start is already in use; otherwise the data is refreshed
        // and the preview started.
        if (isAudioPlayerPlaying.value != true) {
            calculateAdjustTrackData()
            playRecommendedSoundFromCurrentPosition()
        }
    }

    fun putFullRangedInteractionEffect(
        focusX: Float,
        focusY: Float,
        bitmap: Bitmap,
        params: InteractionParams
    ) {
        // Centred params sized from the bitmap, then moved to the focus point.
        val interactionEffectCoordinatesParams = getCenterEffectCoordinatesParams(
            bitmap.width,
            bitmap.height,
            preferredVideoSize
        ).copy(x = focusX, y = focusY)

        val scaleEffectParams = RectParams()

        // Spans the whole video; it is added only to objectsEffectsData, not to effectsRepository.
        val effect = ObjectEffect.InteractionEffect(
            uuid = ParcelUuid(UUID.randomUUID()),
            startOnTimelineMs = 0,
            effectDurationMs = editorTotalDurationData.value?.toLong() ?: 0,
            timelineIndex = 0,
            coordinatesParams = interactionEffectCoordinatesParams,
            params = params,
            bitmap = bitmap
        )

        scaleEffectParams.setCoordinates(
            focusX,
            focusY,
            interactionEffectCoordinatesParams.width,
            interactionEffectCoordinatesParams.height,
            interactionEffectCoordinatesParams.scale,
            interactionEffectCoordinatesParams.rotation,
            transformationMatrix
        )

        val updatedEffectsData = objectsEffectsData.value?.plus(effect) ?: setOf(effect)

        objectsEffectsData.value = updatedEffectsData

        if (!isEffectRestorationInProgress.get()) {
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    containsColor = effectsRepository.containsColorEffect(),
                    containsVisual = effectsRepository.containsVisualEffect(),
                    containsTime = effectsRepository.containsTimeEffect(),
                    containsMusic = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                    containsText = effectsRepository.containsTextEffect(),
                    containsSticker = effectsRepository.containsStickerEffect(),
                    containsInteraction = containsInteractionEffect(),
                    containsMask = effectsRepository.containsMaskEffect(),
                    containsBlur = effectsRepository.containsBlurEffect(),
                    containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutState = containsAutoCutEffects(),
                    showCaptions = canShowCaptions
                )
            )
        }
    }

    fun putFullRangedStickerEffect(params: StickerEffectCreationParams) {
        val updatedEffectsData = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        val effectCoordinators = getCenterEffectCoordinatesParams(
            width = params.width,
            height = params.height,
            videoSize = preferredVideoSize
        )
        val urlGifRect = RectParams()
        val uuid = UUID.randomUUID()
        // A null file means the GIF could not be stored, and the space event is sent instead.
        val gifFile = sessionHelper.saveGif(uuid.toString(), params.stickerBuffer)
        if (gifFile == null) {
            actionEventData.value = Event(NotEnoughSpaceEvent)
            return
        }
        val urlGif = VideoEffectsHelper.createGifEffect(uuid, gifFile, urlGifRect)
        val effect = ObjectEffect.StickerEffect(
            uuid = ParcelUuid(uuid),
            startOnTimelineMs = 0,
            effectDurationMs = editorTotalDurationData.value?.toLong() ?: 0,
            timelineIndex = 0,
            coordinatesParams = effectCoordinators,
            creationTimestampMs = System.currentTimeMillis(),
            uri = gifFile,
            isHiRes = false,
            title = params.title,
            hiResUrl = params.hiResUrl
        )

        urlGifRect.setCoordinates(
            effectCoordinators.x,
            effectCoordinators.y,
            effectCoordinators.width,
            effectCoordinators.height,
            effectCoordinators.scale,
            effectCoordinators.rotation,
            transformationMatrix
        )
        updatedEffectsData.add(effect)
        // Added as VisualTimedEffect(urlGif) with no explicit start and end, unlike
        // putStickerEffect.
        effectsRepository.addEffect(VisualTimedEffect(urlGif))
        objectsEffectsData.value = updatedEffectsData
        // A new sticker starts low-res and loads its hi-res version at once.
        loadHiResGif(ParcelUuid(uuid), gifFile, params.hiResUrl)

    }

    fun putFullRangedTextEffect(
        bitmap: Bitmap,
        appearanceParams: JallaLioAppearanceParams,
        anyValueToTriggerDataAlteration: Float,
        coordinatesParams: ObjectEffectCoordinatesParams
    ) {
        val textEffectUuid = ParcelUuid(UUID.randomUUID())
        // Spans the whole video from 0 and is added to the repository right away.
        putTextEffect(
            textEffectUuid,
            bitmap,
            appearanceParams,
            coordinatesParams,
            0L,
            editorTotalDurationData.value?.toLong() ?: 0,
            0,
            System.currentTimeMillis()
        ).also { textEffect ->
            effectsRepository.addEffect(textEffect)
        }
    }

    fun putLutEffect(effect: ArEffect) {
        // A running LUT job is cancelled, so only the latest choice is applied.
        putLutJob?.also { job ->
            if (job.isActive) {
                job.cancel()
            }
        }

        // An empty uri means removing the LUT.
        if (effect.uri.isEmpty()) {
            removeLutEffect()
        } else if (effect != lastColorEffect) {
            // The same effect as the last one is not applied again; this method never updates
            // lastColorEffect, so that comparison relies on setLastColorEffect. The filter just
            // selected stays the handler's selection (the new LUT replaces the old one).
            putLutJob = addLutEffect(effect)
        }
    }

    fun recommendedSoundAdjustingPositionChange(startTime: Long) {
        // Only the start changes; the preview pauses with the video until it is played again.
        appliedRecommendedSound = appliedRecommendedSound?.copy(
            startOnSourceMs = startTime,
        )

        _adjustTrackDurations.value = AdjustTrackDurations(
            durationFormatter.format(startTime),
            totalDurationFormatted
        )
        pauseVideoAndAudio()
    }

    fun releaseResources(surfaceHolder: SurfaceHolder) {
        // Callbacks are removed first, so repository changes during release do not reach a player
        // being released.
        effectsRepository.removeEffectsCallback(onEffectsChangedCallback)
        effectsRepository.removeMusicEffectsCallback(onMusicEffectsChangedCallback)

        stopVideoThumbsThread()

        videoPlayer?.clearSurfaceHolder(surfaceHolder)
        videoPlayer?.also {
            videoPlayerProvider.releaseInstance(it)
        }
        videoPlayer = null
    }

    fun removeAppliedEffect(effectId: UUID) {
        // Only the effect currently being applied can be removed here.
        if (editorApplyingEffect.value == effectId) {
            effectsRepository.removeEffect(effectId)
            editorApplyingEffect.postValue(null)
        }
    }

    fun removeLutEffect() {
        // Resets and republishes only when the repository reports a LUT was removed.
        if (effectsRepository.removeLut()) {
            resetLastColorEffect()

            if (!isEffectRestorationInProgress.get()) {
                appliedEffectsStateData.postValue(
                    AppliedEffectsState(
                        containsColor = effectsRepository.containsColorEffect(),
                        containsVisual = effectsRepository.containsVisualEffect(),
                        containsTime = effectsRepository.containsTimeEffect(),
                        containsMusic = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                        containsText = effectsRepository.containsTextEffect(),
                        containsSticker = effectsRepository.containsStickerEffect(),
                        containsInteraction = containsInteractionEffect(),
                        containsMask = effectsRepository.containsMaskEffect(),
                        containsBlur = effectsRepository.containsBlurEffect(),
                        containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                        containsAutoCutState = containsAutoCutEffects(),
                        showCaptions = canShowCaptions
                    )
                )
            }
        }
    }

    /**
     * deleteFile defines whether the file of a removed non-interaction effect is deleted immediately.
     */
    fun removeObjectEffect(effect: ObjectEffect, deleteFile: Boolean) {
        val updatedEffectsData = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        val effectToRemove = findObjectEffectByUuid(effect.uuid)
        effectToRemove?.let {
            updatedEffectsData.remove(it)
            objectsEffectsData.value = updatedEffectsData

            // Interaction effects live only in objectsEffectsData, so only the state is
            // republished; other effects are also removed from the repository.
            if (effect is ObjectEffect.InteractionEffect) {
                if (!isEffectRestorationInProgress.get()) {
                    appliedEffectsStateData.postValue(
                        AppliedEffectsState(
                            containsColor = effectsRepository.containsColorEffect(),
                            containsVisual = effectsRepository.containsVisualEffect(),
                            containsTime = effectsRepository.containsTimeEffect(),
                            containsMusic = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                            containsText = effectsRepository.containsTextEffect(),
                            containsSticker = effectsRepository.containsStickerEffect(),
                            containsInteraction = containsInteractionEffect(),
                            containsMask = effectsRepository.containsMaskEffect(),
                            containsBlur = effectsRepository.containsBlurEffect(),
                            containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                            containsAutoCutState = containsAutoCutEffects(),
                            showCaptions = canShowCaptions
                        )
                    )
                }
            } else {
                effectsRepository.removeEffect(effect.uuid.uuid)
                if (deleteFile) {
                    deleteEffectFile(effect)
                }
            }
        }
    }

    fun renderTextBitmapWithStyle(
        canvasHeight: Int,
        canvasWidth: Int,
        text: String,
        textFontName: String,
        textEffect: ObjectEffect.TextEffect
    ): Bitmap {
        // The style id must exist in textStyles, or the !! below throws; a font missing from
        // textFontsData renders with no font buffer.
        val style = textStyles.mapOfStyles[textEffect.appearanceParams.textStyleId]?.textRenderSettings
        val typeface = textFontsData.value?.firstOrNull { it.name == textFontName }
        val alignment = JallaLioAlignment.findByIndex(textEffect.appearanceParams.alignmentType)

        return textRenderManager.renderBitmap(
            text = text,
            alignment = alignment,
            font = typeface?.toFontBuffer(context),
            textRenderSettings = style!!,
            height = canvasHeight,
            width = canvasWidth
        )
    }

    fun requestTrack(context: Context): ContentFeatureProvider.Result<TrackData>? {
        // The request is bounded by the configured minimum and the current total duration, 0 when
        // unknown.
        val bundle = ProvideTrackContract.createBundle(
            TrackType.ALL,
            null,
            editorConfig.minTotalVideoDurationMs,
            editorTotalDurationData.value?.toLong() ?: 0
        )

        return musicTrackProvider.requestContent(context, bundle)
    }

    fun resetWaitingState() {
        _waitingState.value = WaitingState.Idle
    }

    fun restartVideo() {
        // Restarts from 0 and sets PLAYING.
        videoPlayer?.seekTo(0)
        videoPlayer?.play(true)

        playState.value = PlayState.PLAYING
    }

    fun restoreRecommendedSoundsVolume() {
        // Nothing happens before a volume was requested. The original volume is always applied and
        // the additional one only when available.
        _recommendedSoundsVolume.value?.let { mediaSoundsVolume ->
            setOriginalVideoVolume(mediaSoundsVolume.originalVolume.asSystemAudioVolume())
            if (mediaSoundsVolume.additionalAvailable) {
                setMusicTracksVolume(mediaSoundsVolume.additionalVolume.asSystemAudioVolume())
            }
        }
    }

    fun rewindPlayer() {
        // Seeks to 0 and pauses, so the screen opens on the first frame.
        videoPlayer?.seekTo(0)
        pauseVideo()
    }

    fun saveEffects() {
        // Same as serializeAllEffects with no follow-up.
        serializeAllEffects()
    }

    fun saveRecommendedSound() {
        viewModelScope.launch(EmptyCoroutineContext) {
        }

        // pauseAudio only posts false, so the check below still reads the value from before the
        // pause.
        pauseAudio()

        // A playing preview becomes the repository's only music effect; otherwise the current
        // auto-cut track is deleted and the video restarted.
        if (isAudioPlayerPlaying.value == true) {
            appliedRecommendedSound?.let {
                effectsRepository.musicEffects = listOf(it)
            }
        } else {
            deleteCurrentAutoCutTrack()
        }

        appliedRecommendedSound = null

        cancelCollectionOfDownloadingState()
    }

    // Sets selected in place on every blur effect, true only for the matching uuid, so null
    // deselects all, then publishes a new set.
    fun selectEffect(effect: ObjectEffect?) {
        fun selectCurrentEffect(effect: BlurEffect) {
            effect.selected = true
        }

        val blurEffects = currentBlurEffects
        val currentBlurEffectList: MutableList<ObjectEffect> = mutableListOf()

        blurEffects.forEach { effectItem ->
            effectItem.run {
                if (this.uuid == effect?.uuid) {
                    selectCurrentEffect(effectItem)
                } else {
                    this.selected = false
                }

                currentBlurEffectList.add(this)
            }
        }

        // Non-blur effects keep their place and the blur effects follow them.
        objectsEffectsData.value =
            currentObjectEffects.subtract(blurEffects) + currentBlurEffectList
    }

    // Restarts the preview from the applied start.
    fun setAdjustStartPosition() = playRecommendedSoundFromCurrentPosition()

    fun setLastColorEffect(arEffect: ArEffect) {
        // putLutEffect compares with this value to skip reapplying the same LUT.
        lastColorEffect = arEffect
    }

    // Records from the current position to the end. Example: position 4000 and total 20000 give an
    // effect over 4000 to 20000, which stopApplyingEffectInternal later cuts at the stop position.
    fun startApplyingEffect(drawable: EffectDrawable) {
        // Speed effects are off while recording and are turned back on by
        // stopApplyingEffectInternal.
        videoPlayer?.enableSpeedEffects(false)
        val startPosition = editorPositionUpdateData.value ?: 0
        val startTimeBundle = durationHelper.getTimeBundleFromTotalPosition(startPosition)
        val endTimeBundle = durationHelper.getTimeBundleFromTotalPosition(durationHelper.totalDuration)
        drawable.ifMask {
            arEffectHandler.dispatchExternalAnalyticsMaskEvent("mask_applied", it.name)
        }
        val typedTimedEffect =
            when (drawable) {
                is VisualEffectDrawable -> VisualTimedEffect(drawable)
                is SpeedEffectDrawable -> SpeedTimedEffect(drawable)
                else -> null
            }?.apply {
                setStart(startTimeBundle, startPosition)
                setEnd(endTimeBundle, durationHelper.totalDuration)
            }
        typedTimedEffect?.let {
            // The helper records the drawable, so undo and cancel can find it.
            actionEffectsHelper?.put(drawable, drawable.type)
            effectsRepository.addEffect(it)
            editorApplyingEffect.value = it.provideUuid()
            videoPlayer?.play(false)
            effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffects() ?: false
        }
    }

    fun startAutoCutAdjustSound() {
        previousStartPosition = appliedRecommendedSound?.startOnSourceMs ?: 0L
        playRecommendedSoundFromCurrentPosition()
    }

    fun stopApplyingEffect() {
        val uuid = editorApplyingEffect.value ?: return
        // A finished or idle player lets the effect end now; otherwise the uuid is kept for a
        // later stop.
        if (playerState.value == PlayerState.FINISHED || playerState.value == PlayerState.IDLE) {
            stopApplyingEffectInternal(uuid)
        } else {
            applyingEffectToStop = uuid
        }
        pauseVideo()
    }

    fun syncVideoRangesAndVolume(videoRanges: List<VideoRecordRange>): List<VideoRecordRange> {
        // Reads the session file on every call; every range gets the same additional source
        // volume.
        val sessionParams = SessionJsonSerializer.deserializeEditorEffects(sessionHelper.sessionParamsFile)
        return videoRanges.map { it.copy(additionalAudioSourceVolume = sessionParams.additionalSourceVolume) }.toList()
    }

    fun togglePlay() {
        when (playState.value) {
            // Any state other than PAUSED pauses.
            PlayState.PAUSED -> playVideo()
            else -> pauseVideo()
        }
    }

    fun undoLastEffect() {
        // Does nothing when there is no helper, nothing to undo, or the effect is no longer in the
        // repository.
        val undoEffect = actionEffectsHelper?.undo() ?: return
        val effect = effectsRepository.findEffect(undoEffect.uuid) ?: return
        // Seeks to where the undone effect began, then pauses.
        videoPlayer?.seekTo(effect.startTotal)
        pauseVideo()
        effectsRepository.removeEffect(undoEffect.uuid)
        effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffects() ?: false
        effect.drawable.ifMask {
            arEffectHandler.dispatchExternalAnalyticsMaskEvent("mask_canceled", it.name)
        }
    }

    // The drawable's rect moves at once. Blur masks are redrawn and reloaded, and other effects
    // get a new timed effect; the object set is published and serialized only when
    // updateRepository is true.
    fun updateObjectEffectCoordinates(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams, updateRepository: Boolean) {
        val effects = effectsRepository.objectEffects()
        val drawable = effects.findEffectByUuid(effect.uuid.uuid)?.drawable as? VisualEffectDrawable ?: return
        val rectParams = drawable.renderParamsProvider as? RectParams
        // A new empty set is used when there is no current data.
        val set = objectsEffectsData.value?.toMutableSet() ?: LinkedHashSet()
        rectParams?.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )

        val objectEffect = when (effect) {
            is ObjectEffect.TextEffect -> effect.copy(coordinatesParams = coordinatesParams, creationTimestampMs = System.currentTimeMillis())
            is ObjectEffect.StickerEffect -> effect.copy(coordinatesParams = coordinatesParams, creationTimestampMs = System.currentTimeMillis())
            is ObjectEffect.InteractionEffect -> effect.copy(coordinatesParams = coordinatesParams, creationTimestampMs = System.currentTimeMillis())
            is ObjectEffect.BlurEffect -> { effect.copy(coordinatesParams = coordinatesParams, creationTimestampMs = System.currentTimeMillis()).also { updateMaskBitmap(it) } }
        }

        set.replace(objectEffect)
        if (objectEffect is ObjectEffect.BlurEffect) {
            updateInRepository(objectEffect)
        } else {
            // Re-create the timed effect so the drawable is placed with the new coordinates
            effectsRepository.removeEffect(effect.uuid.uuid)
            effectsRepository.addEffect(
                createVisualTypedEffect(
                    drawable,
                    objectEffect.startOnTimelineMs.toInt(),
                    objectEffect.effectDurationMs.toInt()
                )
            )
        }
        if (updateRepository) {
            serializeEffect(objectEffect)
            objectsEffectsData.value = set
        }
    }

    // A clear is due only when none is pending and the session is not in drafts mode.
    fun shouldClearData() = clearDataJob == null && !isDraftsMode()

    // A close is due only when none is pending and the session is in drafts mode.
    fun shouldCloseDraft() = closeDraftJob == null && isDraftsMode()

    fun userSeeksTo(position: Int) {
        videoPlayer?.seekTo(position)
        // USER_TRACKING_TIMELINE marks that the position comes from the user.
        playState.value = PlayState.USER_TRACKING_TIMELINE
    }

    fun userStartedTrackingTimeline() {
        pauseVideo()
    }

    fun userStoppedTrackingTimeline() {
        pauseVideo()
    }

    fun validateTrackAndApply(trackData: TrackData) {
        // Validates the local file against the current total duration, 0 when unknown.
        if (trackDataValidator.validateByUri(trackData.localUri, editorTotalDurationData.value?.toLong() ?: 0L) == TrackDataValidationResult.ACCEPTABLE) {
            viewModelScope.launch(EmptyCoroutineContext) {
            }
        }
    }

    fun setMusicTracksVolume(volume: Float) {
        // Changes the applied sound's volume and the live preview level.
        appliedRecommendedSound = appliedRecommendedSound?.copy(volume = volume)
        audioPlayer.setVolume(volume)
    }

    fun setOriginalVideoVolume(volume: Float) {
        // Sets the player's volume and stores it in the repository, whose changed volume counts as
        // a music change.
        videoPlayer?.setVolume(volume)
        effectsRepository.originalVideoVolume = volume
    }

    fun setLastLutEffect(checkableEffect: CheckableArEffect) {
        // The handler toggles the chosen LUT's state.
        arEffectHandler.toggleLastLutEffect(checkableEffect)
    }

    fun setLutIntensity(intensity: Float) {
        // Passed straight to the player; nothing is stored.
        videoPlayer?.setLutIntensity(intensity)
    }
}
