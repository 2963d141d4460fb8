package com.fenriro.sdk.veui.ui.editor

import android.content.Intent
import android.graphics.Bitmap
import android.os.ParcelUuid
import android.util.Size
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.jallalio.JallaLioTypeface
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Stack
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class EditorViewModel : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    object NotEnoughSpaceEvent

    private val _adjustTrackData = MutableLiveData<AdjustTrackData>()
    val adjustTrackData: LiveData<AdjustTrackData>
        get() = _adjustTrackData
    private val _adjustTrackDurations = MutableLiveData<AdjustTrackDurations>()
    val adjustTrackDurations: LiveData<AdjustTrackDurations>
        get() = _adjustTrackDurations

    private val _nextActionData = MutableLiveData<Event<EditorNextAction>>()
    val nextActionData: LiveData<Event<EditorNextAction>>
        get() = _nextActionData

    /**
     * Reading waitingState before this is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var _waitingState: MutableStateFlow<WaitingState>
    val waitingState: StateFlow<WaitingState>
        get() = _waitingState.asStateFlow()

    private val _waveBlocks = MutableLiveData<List<Float>>()
    val waveBlocks: LiveData<List<Float>>
        get() = _waveBlocks

    lateinit var editorConfig: EditorConfig
        private set

    lateinit var stickerKeyProvider: StickerKeyProvider
        private set

    private lateinit var mediaSizeResolver: MediaSizeResolver
    private lateinit var mediaResolutionProvider: MediaResolutionProvider

    lateinit var objectEffectEditorFeatureProvider: ObjectEffectEditorFeatureProvider
        private set

    private lateinit var effectsRepository: EffectsRepository

    lateinit var confirmationDialogProvider: ConfirmationDialogProvider
        private set

    private lateinit var thumbAspectProvider: ThumbAspectProvider

    lateinit var backDialogProvider: PopUpDialogProvider
        private set

    private lateinit var autoCutMusicHelper: AutoCutMusicHelper

    /**
     * Read by supportsAutoCut. While false, auto-cut is unavailable regardless of license.
     */
    private var autoCutConfigured: Boolean = false

    private lateinit var musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>

    var supportsVisualEffects = false
        private set
    var supportsTimeEffects = false
        private set
    var supportsMaskEffects = false
        private set

    private lateinit var sessionHelper: EditorSessionHelper
    /**
     * Read by supportsAutoCut. While true, auto-cut is unavailable.
     */
    private var isPipApplied = false

    private var appliedRecommendedSound: EditorMusicEffect? = null

    private val _recommendedSoundsVolume = MutableLiveData<AdvancedAudioVolumeParams>()
    val recommendedSoundsVolume: LiveData<AdvancedAudioVolumeParams>
        get() = _recommendedSoundsVolume
    private val _trackCurrentPosition = MutableLiveData<Long>()
    val trackCurrentPosition: LiveData<Long>
        get() = _trackCurrentPosition

    lateinit var effectErrorData: LiveData<Event<Exception>>
        private set

    /**
     * Must be assigned before handleAppliedEffects runs. Otherwise reading it throws.
     */
    private lateinit var isEffectRestorationInProgress: AtomicBoolean

    val appliedEffectsStateData = MutableLiveData<AppliedEffectsState>()

    private val _autoCutMusicState = MutableLiveData<AutoCutMusicStateWithScroll>()
    val autoCutMusicState: LiveData<AutoCutMusicStateWithScroll>
        get() = _autoCutMusicState

    private val _autoCutTrackName = MutableLiveData<String>()
    val autoCutTrackName: LiveData<String>
        get() = _autoCutTrackName

    val editorPositionUpdateData = MutableLiveData<Int>()

    val editorApplyingEffect = MutableLiveData<UUID>()

    val editorTotalDurationData = MutableLiveData<Int>()

    val effectsAppliedData = MutableLiveData<Boolean>()

    val playerExceptionData = MutableLiveData<Event<PlaybackError>>()

    val colorEffectData = MediatorLiveData<List<CheckableArEffect>>()

    val effectsData = MediatorLiveData<EffectsData>()

    val textFontsData = MutableLiveData<List<JallaLioTypeface>>()

    val playState = MutableLiveData<PlayState>()

    val effectHistoryData = MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>()

    val objectsEffectsData = MutableLiveData<MutableSet<ObjectEffect>>()

    private var visualEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>? = null
    private var maskEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>? = null
    private var timeEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>? = null

    val interactionOnVideoJustAdded = MutableLiveData<Event<InteractionOnVideoType>>()

    val actionEventData = MutableLiveData<Event<NotEnoughSpaceEvent>>()

    var lastColorEffect: ArEffect? = null

    private val _screenViewportData = MutableLiveData<GlViewport>()
    val screenViewportData: LiveData<GlViewport>
        get() = _screenViewportData

    private val isAudioPlayerPlaying = MutableLiveData<Boolean>()

    var objectEffectAreaSize: Size? = null

    val thumbsMetaData = MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta>()
    /**
     * Null until the first thumbnail metadata arrives.
     */
    private var thumbnailsStartIndices: Map<ParcelUuid, Int>? = null
    /**
     * Must be assigned before thumbnails are emitted or collected.
     */
    private lateinit var _thumbnailsBitmapData: MutableSharedFlow<List<Bitmap>>
    val thumbnailsBitmapData: SharedFlow<List<Bitmap>>
        get() = _thumbnailsBitmapData.asSharedFlow()
    private val _trackDownloadErrorEvent = MutableLiveData<Event<Unit>>()
    val trackDownloadErrorEvent: LiveData<Event<Unit>>
        get() = _trackDownloadErrorEvent

    /**
     * Set to false when an auto-cut download pauses audio, so that pause is not counted as the
     * user's.
     */
    private var audioPausedByUser = false

    val aspectSetting: AspectSettings
        get() = sessionHelper.aspectSettings

    /**
     * Debug text of the config. Some labels differ from the property they print, e.g.
     * trimmerMaxVideoSources shows maxMediaSources.
     */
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

    val preferredVideoSize: Size
        get() {
            // The provider's optimal editor size is fitted to the current aspect ratio.
            val exact: VideoResolution.Exact = mediaResolutionProvider.provideOptimalEditorVideoSize()
            return mediaSizeResolver.resolveSize(exact, getAspectRatio())
        }

    /**
     * Auto-cut needs the license feature and configured auto-cut, and it is off while
     * picture-in-picture is applied.
     */
    val supportsAutoCut: Boolean
        get() = FenriroLicenseManager.license.supportsAutoCut && !isPipApplied && autoCutConfigured

    val thumbAspect: Float
        get() {
            // A fixed thumb aspect ignores the video. ByVideo follows the editor's current aspect
            // ratio.
            val aspectRatio: AspectRatio = when (val aspect = thumbAspectProvider.provide()) {
                is ThumbAspect.Fixed -> aspect.aspectRatio
                is ThumbAspect.ByVideo -> getAspectRatio()
            }
            return aspectRatio.aspect.toFloat()
        }

    /**
     * Returns null if no object effects have been published yet or if no uuid matches.
     */
    fun findObjectEffectByUuid(uuid: ParcelUuid) = objectsEffectsData.value?.find { it.uuid == uuid }

    /**
     * Caption effects are updated from the effect's own current coordinates. All other object
     * effects are updated through the effect itself.
     */
    fun endUpdateObjectEffectCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams,
        aspectChanged: Boolean
    ) {
        if (effect.isCaptionEffect) {
            updateCaptionsEffectCoordinates(effect.coordinatesParams, coordinatesParams, aspectChanged)
        } else {
            updateObjectEffectCoordinates(effect, coordinatesParams, aspectChanged)
        }
    }

    fun getMusicTrackData(musicEffectType: MusicEffectType? = null): List<TrackData> =
        getAppliedMusicEffects()
            .filterIsInstance<EditorMusicEffect>()
            .filter {
                // With no type given, every music effect passes. With a type, this let's result is
                // discarded and the next line does the real match.
                musicEffectType?.let { type -> it.type == type } ?: return@filter true
                it.type == musicEffectType
            }
            .map {
                // The end position is start plus duration: start 2000 ms with duration 5000 ms
                // gives 7000 ms.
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
        // Codes 1001, 2002 and 2001 store the history in the mask, time and visual stacks. Any
        // other code stores nothing but still refreshes the applied-effects state below.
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

        // No state is posted while effects are being restored. postValue lets this run off the
        // main thread.
        if (!isEffectRestorationInProgress.get()) {
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    containsColorEffect = effectsRepository.containsColorEffect(),
                    containsVisualEffect = effectsRepository.containsVisualEffect(),
                    containsTimeEffect = effectsRepository.containsTimeEffect(),
                    containsAudioEffect = getAppliedMusicEffects().isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                    containsTextEffect = effectsRepository.containsTextEffect(),
                    containsStickerEffect = effectsRepository.containsStickerEffect(),
                    containsInteractionEffect = containsInteractionEffect(),
                    containsMaskEffect = effectsRepository.containsMaskEffect(),
                    containsBlurEffect = effectsRepository.containsBlurEffect(),
                    containsCaptionEffect = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutEffect = containsAutoCutEffects(),
                    containsAutoCutCaption = getCanShowCaptions()
                )
            )
        }
    }

    fun handleAutoCutTrackClicked(autoCutTrackWithState: AutoCutTrackWithState) {
        when (autoCutTrackWithState.downloadingState) {
            is AutoCutDownloadState.Default -> {
                // This pause is not the user's choice, so the flag is cleared after pausing.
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
                    // The start offset goes back to 0 ms and the volume to 1.0, and the adjust
                    // data is recalculated before playback toggles.
                    appliedRecommendedSound = appliedRecommendedSound?.copy(startOnSourceMs = 0L, volume = 1.0F)
                    calculateAdjustTrackData()
                }
                toggleAudioPlayerPlay()
            }
        }
    }

    /**
     * The result is handed to the music track provider. The fragment is held weakly, so the
     * ViewModel keeps no strong reference to it.
     */
    fun handleTrack(hostFragment: WeakReference<Fragment>, intent: Intent, block: (TrackData) -> Unit) {
        musicTrackProvider.handleResult(hostFragment, intent, block)
    }

    /**
     * Replaces the start indices on every call, so thumbnails from an earlier metadata result can
     * no longer be located.
     */
    override fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta) {
        // index of the first thumbnail of each video range in the flattened thumbnails list
        val thumbsCount = (0..0) + result.videoRangesThumbsMeta
            .dropLast(1)
            .map { it.thumbsCount }
            .runningFold(0, Int::plus)
            .drop(1)

        // Pairs each range uuid with the index of its first thumbnail. For counts [3, 5, 2] the
        // indices are [0, 3, 8]: the last count is dropped because no range starts after it, and
        // the leading 0 is the first range's start. With no ranges, zip with the lone 0 yields an
        // empty map.
        thumbnailsStartIndices = result.videoRangesThumbsMeta.map { it.uuid }.zip(thumbsCount, ::Pair).toMap()

        thumbsMetaData.value = result
    }

    override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        // The bitmaps of all ranges are joined into one list in the map's iteration order. tryEmit
        // does not suspend, and its result is not checked.
        _thumbnailsBitmapData.tryEmit(data.values.flatten())
    }

}
