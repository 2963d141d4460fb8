package com.fenriro.sdk.veui.ui.editor

import android.util.Log
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.widget.ThumbnailsView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Stack
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext

class EditorViewModel : EditorBaseViewModel(), VideoThumbsMessageConsumer {
    private lateinit var videoPlayerProvider: VideoPlayerProvider
    var videoPlayer: VideoPlayer? = null
        private set

    private lateinit var autoCutMusicHelper: AutoCutMusicHelper

    private var isMusicLibraryOpened = false

    private lateinit var draftConfig: DraftConfig

    private lateinit var thumbCollectorsCache: ThumbCollectorsCache

    private lateinit var sessionProvider: EditorSessionProvider

    private lateinit var effectsRepository: EffectsRepository

    private lateinit var arEffectHandler: EditorAREffectHandler

    private lateinit var playerScaleType: PlayerScaleType

    private var actionEffectsHelper: ActionEffectsHelper? = null

    private var thumbsCollectorHandler: ThumbCollectorHandler? = null
    private var clearDataJob: Job? = null
    private var closeDraftJob: Job? = null

    private lateinit var videoPlayerCallback: VideoPlayerCallback
    private lateinit var maskEffectsListener: MaskEffectsListener

    /**
     * Repository changes that arrive while no player is set are dropped, since the callback goes
     * through the nullable player.
     */
    private val onEffectsChangedCallback: (Effects) -> Unit = { effects ->
        videoPlayer?.setEffects(effects)
    }
    /**
     * The player receives its own list from toList(), not the repository's list object.
     */
    private val onMusicEffectsChangedCallback: (List<MusicEffect>) -> Unit = { musicEffects ->
        videoPlayer?.setMusicEffects(musicEffects.toList())
    }

    val appliedEffectsStateData = MutableLiveData<AppliedEffectsState>()
    internal val editorPositionUpdateData = MutableLiveData<Int>()
    internal val editorTotalDurationData = MutableLiveData<Int>()
    internal val playState = MutableLiveData<PlayState>()

    private val effectHistoryData = MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>()
    private val actionEventData = MutableLiveData<Event<NotEnoughSpaceEvent>>()
    private val _nextActionData = MutableLiveData<Event<EditorNextAction>>()

    private var lastColorEffect: ArEffect? = null
    private lateinit var durationHelper: DurationHelper

    private var currentVideoRecordRanges: List<VideoRecordRange>? = null
    private var appliedRecommendedSound: EditorMusicEffect? = null
    private var previousStartPosition = 0L
    private var startOriginalVideoVolume = 0f
    private var isPipApplied = false
    private var effectsSerializationEnabled = false

    private lateinit var _isRecommendedSoundControlsEnable: MutableLiveData<Boolean>
    val isRecommendedSoundControlsEnable: LiveData<Boolean> get() = _isRecommendedSoundControlsEnable

    private val isAudioPlayerPlaying = MutableLiveData(false)

    private val isEffectRestorationInProgress = AtomicBoolean()

    private lateinit var thumbsMessageHandler: VideoThumbsMessageHandler

    object NotEnoughSpaceEvent

    fun isDraftsMode(): Boolean = sessionProvider.currentSession.isDraftsMode.value

    fun loadTextFonts(effect: ObjectEffect.TextEffect) {
        viewModelScope.launch(EmptyCoroutineContext) {
            effectsRepository.loadTextFonts(effect)
        }
    }

    fun onOpen(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        currentVideoRecordRanges = videoRanges
        isPipApplied = videoRanges.isPipApplied
        StringBuilder().append("Open editor : ").append(videoRanges)

        effectsRepository.prepare()
        prepareInitialCaptions(videoRanges)
        val instance = videoPlayerProvider.getInstance(preferredVideoSize)
        videoPlayer = instance
        if (instance.isPrepared) {
            // Only onOpen syncs ranges and volume. The synced list, not the raw one, feeds the
            // player, the duration helper and the published total duration, so all three agree.
            val syncedVideoRecordRanges = syncVideoRangesAndVolume(videoRanges)
            instance.enableObjectEffects(false)
            instance.setScaleType(playerScaleType)
            instance.setCallback(videoPlayerCallback)
            instance.setSurfaceHolder(surfaceHolder)
            // Playback always starts from position 0 on open.
            instance.setVideoRanges(syncedVideoRecordRanges, 0)
            instance.setEffects(effectsRepository.effects)
            instance.setMusicEffects(effectsRepository.musicEffects.toList())
            instance.setMaskEffectsListener(maskEffectsListener)
            effectsRepository.addEffectsCallback(onEffectsChangedCallback)
            effectsRepository.addMusicEffectsCallback(onMusicEffectsChangedCallback)
            durationHelper.setVideoRanges(syncedVideoRecordRanges)
            val totalDuration = syncedVideoRecordRanges.calculateDuration().toInt()
            // The total duration is truncated to Int before it is published; loadThumbs and
            // prepareStartEffect depend on it.
            editorTotalDurationData.value = totalDuration
        } else {
            Log.w("EditorViewModel", "Player error: Player is not prepared")
        }
    }

    /**
     * Unlike onOpen, the ranges are passed to the player as given, and the duration helper and
     * total duration are left as they were.
     */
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
        // Music effects are cleared before the state is built. hasMusicEffect reads
        // appliedMusicEffects and the video volume, not this list, so clearing it does not change
        // that flag.
        effectsRepository.musicEffects = emptyList()

        // State is published only when no effect restoration is running, but captions are
        // destroyed in either case.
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
            // The captions flag is forced to false when auto-cut effects exist, so the reported
            // state never has both set.
            val hasCaptionsEffect = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects()
            val hasAutoCutEffects = containsAutoCutEffects()
            val isCaptionsAvailable = canShowCaptions
            // postValue allows this to run off the main thread; if several posts happen before
            // delivery, only the last is seen.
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
        pauseVideoAndAudio()
    }

    fun onMusicLibraryClosed() {
        isMusicLibraryOpened = false
        restorePlayback(false)
    }

    fun isEffectsLoading(): Boolean = waitingState.value == WaitingState.EffectsLoading
    fun isDraftSaving(): Boolean = waitingState.value == WaitingState.DraftSaving

    fun onStart(needRestorePlayer: Boolean, needRestoreEffects: Boolean) {
        StringBuilder().append("onStart, needRestoreEffects = ").append(needRestoreEffects)
        // Serialization is enabled right away, before the coroutine runs. Inside it, downloading
        // state is collected before playback is restored.
        effectsSerializationEnabled = true
        viewModelScope.launch(EmptyCoroutineContext) {
            if (needRestoreEffects) {
                collectDownloadingState()
            }
            if (needRestorePlayer) {
                restorePlayback(true)
            }
        }
    }

    fun onStop() {
        pauseVideoAndAudio()
    }

    /**
     * Forgets the pending jobs once they complete and stops thumbnail collection.
     */
    fun onBack() {
        // Pending jobs are not cancelled here; each reference is cleared only when its job
        // completes.
        clearDataJob?.invokeOnCompletion { clearDataJob = null }
        closeDraftJob?.invokeOnCompletion { closeDraftJob = null }
        stopVideoThumbsThread()
    }

    override fun onCleared() {
        // The AR effect handler is released before the base class clears, and thumbnail collection
        // is stopped last.
        arEffectHandler.release()
        super.onCleared()
        stopVideoThumbsThread()
    }

    fun pauseVideo() {
        videoPlayer?.pause()
        // The play state is updated even when there is no player.
        playState.value = PlayState.PAUSED
    }

    fun playVideo() {
        videoPlayer?.play(true)
        playState.value = PlayState.PLAYING_ALONG_WITH_EFFECT
    }

    fun loadThumbs(params: ThumbnailsView.ThumbParams, videoRanges: List<VideoRecordRange>) {
        // Any running collection is stopped before a new request is built.
        stopVideoThumbsThread()

        // The overall length comes from the duration helper that onOpen set from the synced
        // ranges, while per-range requests use the ranges passed in.
        val totalVideoDuration = durationHelper.totalDuration
        val thumbsConfig = ThumbRequestParams.ThumbsConfig(
                params.imageWidth, params.imageHeight, params.numPerScreen, totalVideoDuration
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

        // Requests are sent only after the handler is stored, so a later stopVideoThumbsThread can
        // reach it.
        thumbsCollectorHandler = thumbCollectorsCache.getCollectorHandler("EditorViewModel", thumbsMessageHandler)
        thumbsCollectorHandler?.sendRequestParams(thumbRequestParams)
        thumbsCollectorHandler?.sendCollectAll()
    }

    fun onNext(
            videoRanges: VideoRangeList,
            isTransitionTransform: Boolean,
            onActionNext: (Boolean, Draft) -> Unit
    ) {
        // When export space is short, only the event is raised; no draft is created or updated.
        if (!hasEnoughSpaceForExport(videoRanges)) {
            actionEventData.value = Event(NotEnoughSpaceEvent)
            return
        }

        // Both actions serialize all effects first and call onActionNext only from its completion,
        // so the draft reflects serialized effects.
        val noDraftAction = { isTransition: Boolean ->
            serializeAllEffects {
                onActionNext(isTransition, sessionProvider.currentSession.createDraft(videoRanges))
            }
        }
        val updateDraft = { isTransition: Boolean ->
            serializeAllEffects {
                onActionNext(isTransition, sessionProvider.currentSession.updateDraft(videoRanges))
            }
        }

        // Non-transition navigation never saves a draft. Transition navigation follows
        // draftConfig.
        if (isTransitionTransform) {
            val draftConfig = this.draftConfig
            when (draftConfig) {
                DraftConfig.ENABLED_ASK_IF_SAVE_NOT_EXPORT, DraftConfig.ENABLED_ASK_TO_SAVE -> {
                    // UPDATE is offered when the current draft should be updated, otherwise SAVE.
                    val alertType =
                            if (shouldUpdateCurrentDraft()) DraftAlertType.UPDATE else DraftAlertType.SAVE
                    _nextActionData.value = Event(
                            EditorNextAction.ShowDialog(
                                    alertType,
                                    { updateDraft(draftConfig != DraftConfig.ENABLED_ASK_IF_SAVE_NOT_EXPORT) },
                                    { noDraftAction(true) }
                            )
                    )
                }

                DraftConfig.ENABLED_SAVE_BY_DEFAULT ->
                    _nextActionData.value =
                            Event(EditorNextAction.DoActionNext { updateDraft(true) })

                DraftConfig.DISABLED ->
                    _nextActionData.value =
                            Event(EditorNextAction.DoActionNext { noDraftAction(true) })
            }
        } else {
            _nextActionData.value = Event(EditorNextAction.DoActionNext { noDraftAction(true) })
        }
    }

    /**
     * Prepares the editor for the screen identified by [effectType]; codes that edit applied
     * effects restore the previous ones in the matching mode and rewind the player.
     */
    fun prepareEditorEffects(effectType: Int) {
        // Only 1001, 2001 and 2002 map to a mode and reach loading, checking and rewinding. Every
        // other code returns early, and unknown codes change nothing.
        val mode = when (effectType) {
            1000 -> {
                // The last LUT effect is kept and the undo history is reset to an empty stack,
                // with no rewind.
                lastColorEffect = arEffectHandler.lastLutEffect
                actionEffectsHelper = null
                effectHistoryData.value = Stack()
                return
            }
            1001 -> 4
            2001 -> 1
            2002 -> 3
            2005 -> {
                _isRecommendedSoundControlsEnable.postValue(true)
                collectDownloadingState()
                // The original video volume is captured on entry, before playback restarts.
                startOriginalVideoVolume = effectsRepository.originalVideoVolume
                restartVideo()
                // This is null if the first music effect is missing or is not an
                // EditorMusicEffect.
                appliedRecommendedSound = effectsRepository.musicEffects.firstOrNull() as? EditorMusicEffect
                calculateAdjustTrackData()
                // Existing music effects are removed from the player only when a player exists.
                if (videoPlayer != null) {
                    setMusicEffect(emptyList())
                }
                viewModelScope.launch {
                    autoCutMusicHelper.loadMusicTracks()
                }
                playRecommendedSoundFromCurrentPosition()
                return
            }
            2006 -> {
                requestRecommendedSoundsVolume()
                return
            }
            else -> return
        }
        loadPreviousEffects(effectType, mode)
        checkForAppliedEffectsOfType(mode)
        rewindPlayer()
    }

    fun prepareStartEffect(): Boolean {
        // Returns false when no total duration has been published yet, or when the position is at
        // or past the end. A missing position counts as 0. Example: total 10000 with position
        // 10000 gives false; position 9999 gives true.
        val totalDuration = editorTotalDurationData.value ?: return false
        if (totalDuration > (editorPositionUpdateData.value ?: 0)) {
            playState.value = PlayState.PLAYING_ALONG_WITH_EFFECT
            return true
        }
        return false
    }

    fun onAutoCutAdjustSoundDiscard() {
        // Discarding restores the start position stored in previousStartPosition, then
        // recalculates and replays from the current position.
        appliedRecommendedSound = appliedRecommendedSound?.copy(startPosition = previousStartPosition)
        calculateAdjustTrackData()
        playRecommendedSoundFromCurrentPosition()
    }

    fun onAutoCutAdjustSoundSave() {
        // Treats a null playing state as not playing; while audio is playing, saving does nothing.
        if (isAudioPlayerPlaying.value != true) {
            calculateAdjustTrackData()
            playRecommendedSoundFromCurrentPosition()
        }
    }
}
