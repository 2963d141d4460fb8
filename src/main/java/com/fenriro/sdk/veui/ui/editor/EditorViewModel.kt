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

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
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
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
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
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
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
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import java.util.ArrayList
import java.util.Stack
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Editor view model that also implements VideoThumbsMessageConsumer, so it is a consumer of video
 * thumbnail messages as well as holding editor state.
 */
class EditorViewModel : EditorBaseViewModel(), VideoThumbsMessageConsumer {
    companion object {
        const val TAG: String = "EditorViewModel"

        /**
         * Delay values in milliseconds. The effect activation wait is the longest here at 200 ms,
         * and the effects loading wait is the shortest at 100 ms.
         */
        private const val EFFECT_ACTIVATION_NOTIFY_DELAY_MS = 200L

        /**
         * At 300 ms, the draft saving wait is longer than either effect wait.
         */
        private const val DRAFT_SAVING_NOTIFY_DELAY_MS = 300L
        private const val EFFECTS_LOADING_NOTIFY_DELAY_MS = 100L
    }

    /**
     * A stateless singleton, so an event carrying it tells observers only that the condition
     * occurred, with no detail attached.
     */
    object NotEnoughSpaceEvent

    private lateinit var actionEffectsHelper: ActionEffectsHelper
    private var appliedRecommendedSound: EditorMusicEffect? = null
    private var applyingEffectToStop: UUID? = null
    private var audioPausedByUser = false
    /**
     * These Job references are kept so a job that is still running can be reached later; each one
     * is null until a job is assigned to it.
     */
    private var closeDraftJob: Job? = null
    private var downloadingStateCollectionJob: Job? = null
    private var draftWaitSavingJob: Job? = null
    private var effectWaitActivationJob: Job? = null
    private var effectsWaitLoadingJob: Job? = null
    private var isMusicLibraryOpened = false
    private var isPipApplied = false
    private var previousStartPosition = 0L
    private var putLutJob: Job? = null
    private var serializedEffects: SessionJsonSerializer.SerializedEditorEffects? = null
    private var startOriginalVideoVolume = 0f
    private var supportsCaptionsProcessing = false
    private var thumbsCollectorHandler: ThumbCollectorHandler? = null

    /**
     * Everything declared lateinit here has no value when the object is built; reading any of them
     * before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var arEffectHandler: EditorAREffectHandler
    private lateinit var sessionHelper: EditorSessionHelper
    private lateinit var stickerLoader: StickerLoader
    private lateinit var maskRenderFactory: IMaskRendererFactory
    private lateinit var editorConfig: EditorConfig
    private lateinit var editorEffects: EditorEffects
    private lateinit var stickerKeyProvider: StickerKeyProvider
    private lateinit var typefaceProvider: JallaLioTypefaceProvider
    private lateinit var mediaSizeResolver: MediaSizeResolver
    private lateinit var mediaResolutionProvider: MediaResolutionProvider
    private lateinit var videoPlayerProvider: VideoPlayerProvider
    private lateinit var objectEffectEditorFeatureProvider: ObjectEffectEditorFeatureProvider
    private lateinit var effectsRepository: EffectsRepository
    private lateinit var exportParamsHolder: ExportParamsHolder
    private lateinit var draftManager: DraftManager
    private lateinit var confirmationDialogProvider: ConfirmationDialogProvider
    private lateinit var colorGenerator: ColorGenerator
    private lateinit var draftConfig: DraftConfig
    private lateinit var playerScaleType: PlayerScaleType
    private lateinit var sessionProvider: EditorSessionProvider
    private lateinit var aspectRatioProvider: AspectRatioProvider
    private lateinit var thumbCollectorsCache: ThumbCollectorsCache
    private lateinit var thumbAspectProvider: ThumbAspectProvider
    private lateinit var videoPlayer: VideoPlayer
    private lateinit var backDialogProvider: PopUpDialogProvider
    private lateinit var captionsProcess: CaptionsProcess
    private lateinit var autoCutMusicHelper: AutoCutMusicHelper
    private var autoCutConfigured = false

    private lateinit var advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider
    private lateinit var musicDataExtractor: MusicDataExtractor
    private lateinit var audioPlayer: AudioPlayer
    private lateinit var durationFormatter: DurationFormatter
    private lateinit var musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>
    private lateinit var trackDataValidator: TrackDataValidator
    private lateinit var textStyles: TextStyles
    private lateinit var textRenderManager: TextRenderManager
    /**
     * The supports flags and autoCutConfigured all start false, so each feature counts as off
     * until its flag is set.
     */
    private var supportsVisualEffects = false
    private var supportsTimeEffects = false
    private var supportsMaskEffects = false
    private val _recommendedSoundsVolume = MutableLiveData<AdvancedAudioVolumeParams>()

    /**
     * Declared as a read-only List although it starts as an empty ArrayList; it is replaced by
     * assigning a new list, not changed in place.
     */
    private var currentVideoRecordRanges: List<VideoRecordRange> = arrayListOf()

    private val _trackCurrentPosition = MutableLiveData<Long>()
    private lateinit var effectErrorData: LiveData<Event<Exception>>
    private var effectsSerializationEnabled = false
    private val appliedEffectsStateData = MutableLiveData<AppliedEffectsState>()
    private val _autoCutMusicState = MutableLiveData<AutoCutMusicStateWithScroll>()
    private val _autoCutTrackName = MutableLiveData<String>()
    private val restoredColorEffectData = MutableLiveData<Event<String>>()
    private val editorPositionUpdateData = MutableLiveData<Int>()
    private val editorApplyingEffect = MutableLiveData<UUID>()
    private val editorTotalDurationData = MutableLiveData<Int>()
    private val effectsAppliedData = MutableLiveData<Boolean>()
    private val playerExceptionData = MutableLiveData<Event<PlaybackError>>()
    /**
     * MediatorLiveData, unlike the plain MutableLiveData fields around it, can take its value from
     * other LiveData sources added to it.
     */
    private val colorEffectData = MediatorLiveData<List<CheckableArEffect>>()
    private val effectsData = MediatorLiveData<EffectsData>()
    private val textFontsData = MutableLiveData<List<JallaLioTypeface>>()
    private val playState = MutableLiveData<PlayState>()
    /**
     * Holds a Stack of lists of timeline positions, the same shape as the three per-kind stacks
     * below.
     */
    private val effectHistoryData = MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>()
    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>()
    /**
     * Effect history is kept in three separate stacks, one each for visual, mask and time effects,
     * so each kind keeps its own undo order. Each entry is a whole list of timeline positions
     * rather than a single change. These are vars, so a stack can be swapped for a new instance,
     * not only pushed and popped.
     */
    private var visualEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var maskEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var timeEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private val interactionOnVideoJustAdded = MutableLiveData<Event<InteractionOnVideoType>>()
    private val actionEventData = MutableLiveData<Event<NotEnoughSpaceEvent>>()
    /**
     * One Matrix instance owned by this object; a newly constructed android.graphics.Matrix is the
     * identity transform.
     */
    private val transformationMatrix = Matrix()
    private var lastColorEffect: ArEffect? = null
    private lateinit var durationHelper: DurationHelper
    private val _screenViewportData = MutableLiveData<GlViewport>()
    private val _isRecommendedSoundControlsEnable = MutableLiveData<Boolean>()
    private val isAudioPlayerPlaying = MutableLiveData<Boolean>()
    private var objectEffectAreaSize: Size? = null
    private lateinit var thumbsMessageHandler: VideoThumbsMessageHandler
    private val thumbsMetaData = MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta>()
    /**
     * Keyed by ParcelUuid and empty until it is assigned, so any lookup made before then returns
     * null.
     */
    private var thumbnailsStartIndices: Map<ParcelUuid, Int> = emptyMap()
    /**
     * Built with no replay and no buffer, so emit suspends until every current collector has taken
     * the list, and a list emitted while nothing collects is dropped rather than held for a later
     * collector.
     */
    private val _thumbnailsBitmapData = MutableSharedFlow<List<Bitmap>>()
    private val _adjustTrackData = MutableLiveData<AdjustTrackData>()
    private val _adjustTrackDurations = MutableLiveData<AdjustTrackDurations>()

    private lateinit var onEffectsChangedCallback: (Effects) -> Unit
    private lateinit var onMusicEffectsChangedCallback: (List<MusicEffect>) -> Unit

    private lateinit var playerState: MutableStateFlow<PlayerState>

    private val _trackDownloadErrorEvent = MutableLiveData<Event<Unit>>()

    /**
     * Created once with true; this is a var, so it can be replaced with a new Event later.
     */
    private var needToScrollRecommendedSoundToStart = Event(true)

    private val _nextActionData = MutableLiveData<Event<EditorNextAction>>()
    private lateinit var _waitingState: MutableStateFlow<WaitingState>
    private val mutableAutoCutMusicResult = MutableStateFlow<List<AutoCutTrackWithState>>(emptyList())
    private val _waveBlocks = MutableLiveData<List<Float>>()
    private lateinit var handledDownloadingState: MutableStateFlow<DownloadState>

    private var lastActivatedMaskEffect: String? = null

    private var startPlaybackMs = 0L
    private var endPlaybackMs = 0L

    private var clearDataJob: Job? = null

    /**
     * Atomic so that a read of this flag from any thread sees the latest value written, and a
     * compare-and-set can claim the restoration once without a separate lock.
     */
    private val isEffectRestorationInProgress = AtomicBoolean(false)

}
