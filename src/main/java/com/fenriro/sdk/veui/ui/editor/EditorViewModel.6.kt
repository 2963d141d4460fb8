package com.fenriro.sdk.veui.ui.editor

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelUuid
import androidx.core.net.toFile
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.isCurrentDraftInEdit
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.core.ui.ext.isEmpty
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import java.util.Stack
import java.util.UUID
import kotlin.math.max
import kotlin.reflect.full.memberProperties
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class EditorViewModel(
    app: Application,
    internal val arEffectHandler: EditorAREffectHandler,
    internal val sessionHelper: EditorSessionHelper,
    private val mediaResolutionProvider: MediaResolutionProvider,
    internal val effectsRepository: EffectsRepository,
    private val exportParamsHolder: ExportParamsHolder,
    internal val draftManager: DraftManager,
    internal val sessionProvider: EditorSessionProvider,
    private val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider,
    private val audioPlayer: AudioPlayer,
    private val durationHelper: DurationHelper
) : EditorBaseViewModel(app), VideoThumbsMessageConsumer {

    /**
     * Video player for playback editing.
     */
    var videoPlayer: VideoPlayer? = null

    private var currentVideoRecordRanges: List<VideoRecordRange> = emptyList()

    var appliedRecommendedSound: EditorMusicEffect? = null

    private var endPlaybackMs = 0L
    private var startPlaybackMs = 0L

    var effectsSerializationEnabled = false

    // playback position changed
    internal val editorPositionUpdateData: MutableLiveData<Int> = MutableLiveData()

    internal val editorApplyingEffect: MutableLiveData<UUID?> = MutableLiveData()
    private val playState = MutableLiveData<PlayState>(PlayState.STOPPED)

    private val effectHistoryData = MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>(Stack())

    internal val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>(setOf())

    /**
     * Each kind of effect has its own undo history, so undoing one kind leaves the others as they
     * are.
     */
    private var visualEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var maskEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var timeEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()

    private val transformationMatrix = Matrix()

    private val _recommendedSoundsVolume = MutableLiveData<AdvancedAudioVolumeParams>()
    private val isAudioPlayerPlaying = MutableLiveData<Boolean>()
    private var audioPausedByUser = false

    internal val _waitingState = MutableStateFlow<WaitingState?>(null)

    private var draftWaitSavingJob: Job? = null

    private var thumbsCollectorHandler: ThumbCollectorHandler? = null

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

        // Coordinates are set on params after the text effect is created from it.
        params.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )
        objectsEffectsData.run {
            // Adds the new effect to the current set, or starts a new set when the value is null.
            val oldSet = value?.plus(stickerEffect)
            value = oldSet ?: setOf(stickerEffect)
        }
        // Long to Int narrowing wraps for values above Int.MAX_VALUE.
        return createVisualTypedEffect(textEffect, startMs.toInt(), durationMs.toInt())
    }

    internal fun removeAllObjectEffects() {
        // Interaction effects are kept and every other object effect is removed.
        objectsEffectsData.value?.filterNot { it is ObjectEffect.InteractionEffect }?.forEach {
            removeObjectEffect(it)
        }
    }

    private fun requestRecommendedSoundsVolume() {
        val params = advancedAudioVolumeParamsProvider.provide(currentVideoRecordRanges)
        // The music volume is reported as 0 unless the audio player is playing and a recommended
        // sound is applied.
        _recommendedSoundsVolume.value = AdvancedAudioVolumeParams(
            originalVolume = params.originalVolume,
            originalAvailable = params.originalAvailable,
            musicVolume = (if (isAudioPlayerPlaying.value == true) appliedRecommendedSound?.volume ?: 0f else 0f).asUserAudioVolume(),
            isHintAvailable = appliedRecommendedSound != null && isAudioPlayerPlaying.value == true
        )
    }

    internal fun resetEffects() {
        effectsRepository.resetEffects()
        timeEffectsHistoryStack.clear()
        visualEffectsHistoryStack.clear()
        maskEffectsHistoryStack.clear()
        // Effect files are deleted while the set still lists them, because the set is cleared
        // afterwards.
        objectsEffectsData.value?.forEach { objectEffect ->
            deleteEffectFile(objectEffect)
        }
        objectsEffectsData.postValue(setOf())
        effectHistoryData.postValue(Stack())
        resetLastColorEffect()
    }

    private fun resetLastColorEffect() {
        arEffectHandler.resetLastLutEffect()
    }

    /**
     * Runs on the IO dispatcher and returns the Job so that the caller can wait for the restore to
     * finish.
     */
    internal suspend fun restoreEffects(): Job =
        viewModelScope.launch(
            context = CoroutineDispatcherProvider.IO,
            block = restoreEffectsCoroutine(this)
        )

    internal fun restorePlayback(continuePlayback: Boolean) {
        // When continuePlayback is true, playback restarts from 0. Otherwise it resumes at the
        // last reported position, or at 0 if none was reported.
        val playPosition = (if (continuePlayback) 0 else editorPositionUpdateData.value) ?: 0
        videoPlayer?.seekTo(playPosition)
        videoPlayer?.play(true)
        playState.value = PlayState.PLAYING

        // The recommended sound is not restarted if the user paused it.
        if(!audioPausedByUser) {
            playRecommendedSoundAndSeekTo(playPosition.toLong())
        }
    }

    internal suspend fun restoreTextEffect(effect: SerializableObjectEffectParams.Text): VisualTimedEffect {
        // The bitmap is read on the IO dispatcher, and the effect is then added on the calling
        // context.
        val bitmap = withContext(CoroutineDispatcherProvider.IO) {
            sessionHelper.getTextBitmap(effect.bitmapUri)
        }
        return with(effect) {
            // Caption appearance decides whether the effect is restored as a caption or as a plain
            // text effect.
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

    /**
     * Two lists match only when they have the same size and each pair at the same index has equal
     * member properties, so order matters. A Uri is compared by its last path segment only, so the
     * same file name under different directories counts as equal. When only the left value is a
     * Uri, plain equality is used.
     */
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

    /**
     * Returns a copy of the current draft and keeps editing the current one, which then points to
     * that copy as its previous draft. The copy is made current first so that the parent effects
     * are updated while it is current, and then the edited draft is made current again.
     */
    internal fun saveCurrentDraft(): Draft {
        launchDraftSavingNotifyJob()
        var copiedDraft = draftManager.copy()
        // previousDraft is cleared before it is set to the copy, so the copy never holds the chain
        // that is about to point back at it.
        draftManager.update(copiedDraft.copy(previousDraft = null))
        val newCurrentDraft = draftManager.current.value as Draft
        draftManager.update(newCurrentDraft.copy(previousDraft = copiedDraft))
        draftManager.setCurrentDraft(copiedDraft)

        sessionProvider.updateParentEffects(sessionHelper.getSessionParamsFile())

        // Stays true when the preview Uri is not a file Uri, because toFile throws
        // IllegalArgumentException for any other scheme.
        var isCameraRecorded = true
        try {
            isCameraRecorded = newCurrentDraft.preview.uri.toFile().isEmpty()
        } catch (_: IllegalArgumentException) {
        }
        draftManager.setCurrentDraft(newCurrentDraft, isCameraRecorded)
        // The draft is saved at this point, so the pending saving notice is cancelled before
        // DraftSaved is published.
        draftWaitSavingJob?.cancel()
        _waitingState.value = WaitingState.DraftSaved
        return copiedDraft
    }

    internal fun serializeAllEffects(doOnSerialize: () -> Unit = {}) {
        // Does nothing, not even calling doOnSerialize, while serialization is disabled.
        if (!effectsSerializationEnabled) return

        viewModelScope.launch(
            context = CoroutineDispatcherProvider.IO,
            block = serializeAllEffectsCoroutine(this, doOnSerialize)
        )
    }

    private fun serializeEffect(effect: ObjectEffect) {
        viewModelScope.launch(
            context = CoroutineDispatcherProvider.IO,
            block = serializeEffectCoroutine(this, effect)
        )
    }

    internal fun setExportParams(effectToApply: VideoRangeList) {
        val currentMusicEffects =
            effectsRepository.musicEffects.map { (it as EditorMusicEffect).copy() }

        with(exportParamsHolder) {
            exportTaskParams =
                ExportTaskParams(
                    videoRanges = effectToApply,
                    effects = effectsRepository.effects.deepCopy(),
                    musicEffects = currentMusicEffects,
                    originalVideoVolume = effectsRepository.originalVideoVolume,
                    outputVideoSize = getPreferredVideoSize(),
                    outputAspectRatio = getAspectRatio(),
                    assistantVideoSize = mediaResolutionProvider.provideOptimalEditorVideoSize()
                )
        }
    }

    private fun setMusicEffect(musicEffect: List<MusicEffect>) {
        videoPlayer?.setMusicEffects(musicEffect)
    }

    internal fun shouldUpdateCurrentDraft(): Boolean =
        isCurrentDraftInEdit(draftManager)

    /**
     * A null field sorts as 0. Effects are ordered by timeline index, then by start time, then by
     * creation time.
     */
    private fun List<SerializableTimedEffectParams>.sorted() =
        sortedWith(compareBy(
            { it.timelineIndex ?: 0 },
            { it.startOnTimelineMs ?: 0 },
            { it.creationTimestampMs ?: 0 },
        ))

    private fun startPlayback(musicEffect: EditorMusicEffect, startMs: Long = 0L, durationMs: Long) {
        audioPlayer.prepareTrack(musicEffect.sourceUri)
        startPlaybackMs = startMs
        // Example: start 2000 and duration 5000 loop the range 2000..7000 ms.
        endPlaybackMs = startMs + durationMs
        audioPlayer.playRangeInLoop(startPlaybackMs, endPlaybackMs)

        // postValue applies the value later on the main thread, so a read made right after this
        // call can still see the old value.
        isAudioPlayerPlaying.postValue(true)
    }

    internal fun stopApplyingEffectInternal(timedEffectUuid: UUID) {
        effectsRepository.findEffect(timedEffectUuid)?.let { effect ->
            val position = editorPositionUpdateData.value ?: 0
            // A negative position is clamped to 0, so the effect never ends before the start of
            // the timeline.
            val positionMax = max(position, 0)
            val endTimeBundle = durationHelper.getTimeBundleFromTotalPosition(positionMax)
            effect.setEnd(endTimeBundle, positionMax)
            effectsRepository.updateEffect(effect)
        }

        // Speed effects are switched back on once no effect is being applied.
        videoPlayer?.enableSpeedEffects(true)
        editorApplyingEffect.value = null
    }

    private fun stopVideoThumbsThread() {
        thumbsCollectorHandler?.stopCollection()
    }
}
