package com.fenriro.sdk.veui.ui.editor

import android.graphics.Matrix
import android.util.Size
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ext.findEffectByUuid
import com.fenriro.sdk.veui.ext.replace
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import java.util.UUID
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class EditorViewModel(
    private val arEffectHandler: EditorAREffectHandler,
    private val sessionHelper: EditorSessionHelper,
    private val effectsRepository: EffectsRepository,
    private val audioPlayer: AudioPlayer,
    private val trackDataValidator: TrackDataValidator,
    private val durationHelper: DurationHelper
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    private var actionEffectsHelper: ActionEffectsHelper? = null
    private var appliedRecommendedSound: EditorMusicEffect? = null
    private var applyingEffectToStop: UUID? = null
    private var clearDataJob: Job? = null
    private var closeDraftJob: Job? = null
    private var previousStartPosition = 0L
    private var videoPlayer: VideoPlayer? = null
    private val editorPositionUpdateData = MutableLiveData<Int>()
    private val editorApplyingEffect = MutableLiveData<UUID>()
    private val editorTotalDurationData = MutableLiveData<Int>()
    private val effectsAppliedData = MutableLiveData<Boolean>()
    private val playState = MutableLiveData<PlayState>()
    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>()
    private val transformationMatrix = Matrix()
    var objectEffectAreaSize = Size(0, 0)
    /**
     * Starting as IDLE means an effect stopped before any playback ends at once.
     */
    private val playerState = MutableStateFlow(PlayerState.IDLE)

    fun startApplyingEffect(drawable: EffectDrawable) {
        // Speed effects are switched off while an effect is being applied, so the preview plays at
        // normal speed during recording.
        videoPlayer?.enableSpeedEffects(false)
        val startPosition = editorPositionUpdateData.value ?: 0
        val startTimeBundle = durationHelper.getTimeBundleFromTotalPosition(startPosition)
        val endTimeBundle = durationHelper.getTimeBundleFromTotalPosition(durationHelper.totalDuration)
        ifMask(drawable) {
            arEffectHandler.dispatchExternalAnalyticsMaskEvent("mask_applied", it.name)
        }
        // Only visual and speed drawables become timed effects. Any other drawable is ignored, and
        // nothing is added, recorded or played.
        val typedTimedEffect =
            when (drawable) {
                is VisualEffectDrawable -> VisualTimedEffect(drawable)
                is SpeedEffectDrawable -> SpeedTimedEffect(drawable)
                else -> null
            }?.apply {
                // The effect spans from the playhead to the end of the video. For example, at
                // position 3000 with a total duration of 10000, it covers 3000..10000.
                setStart(startTimeBundle, startPosition)
                setEnd(endTimeBundle, durationHelper.totalDuration)
            }
        typedTimedEffect?.let {
            // The effect is recorded in the action helper as well as the repository, so
            // undoLastEffect can later pop it.
            actionEffectsHelper?.put(drawable, drawable.type)
            effectsRepository.addEffect(it)
            // This uuid is what stopApplyingEffect acts on. Without it, stopping is a no-op.
            editorApplyingEffect.value = it.provideUuid()
            videoPlayer?.play(false)
            effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffects() ?: false
        }
    }

    fun startAutoCutAdjustSound() {
        // This is the applied sound's current source offset, or 0 when no recommended sound is
        // applied.
        previousStartPosition = appliedRecommendedSound?.startOnSourceMs ?: 0L
        playRecommendedSoundFromCurrentPosition()
    }

    fun stopApplyingEffect() {
        val uuid = editorApplyingEffect.value ?: return
        // The effect is stopped immediately only when the player is idle or finished. Otherwise
        // its uuid is kept in applyingEffectToStop instead.
        if (playerState.value == PlayerState.FINISHED || playerState.value == PlayerState.IDLE) {
            stopApplyingEffectInternal(uuid)
        } else {
            applyingEffectToStop = uuid
        }
        pauseVideo()
    }

    fun syncVideoRangesAndVolume(videoRanges: List<VideoRecordRange>): List<VideoRecordRange> {
        val sessionParams = SessionJsonSerializer.deserializeEditorEffects(sessionHelper.getSessionParamsFile())
        // Every range gets the same mainVolume, taken from the session file.
        return videoRanges.map { it.copy(mainVolume = sessionParams.additionalSourceVolume) }.toList()
    }

    fun togglePlay() {
        when (playState.value) {
            // Any state other than PAUSED, including null or timeline tracking, leads to a pause.
            PlayState.PAUSED -> playVideo()
            else -> pauseVideo()
        }
    }

    fun undoLastEffect() {
        // Nothing happens if there is no helper or nothing to undo. The effect is looked up before
        // removal because its start and drawable are still needed for the seek and the analytics
        // event.
        val undoEffect = actionEffectsHelper?.undo() ?: return
        val effect = effectsRepository.findEffect(undoEffect.uuid) ?: return
        // The player seeks to where the undone effect began, then pauses there.
        videoPlayer?.seekTo(effect.startTotal)
        pauseVideo()
        effectsRepository.removeEffect(undoEffect.uuid)
        effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffects() ?: false
        ifMask(effect.drawable) {
            arEffectHandler.dispatchExternalAnalyticsMaskEvent("mask_canceled", it.name)
        }
    }

    fun updateObjectEffectCoordinates(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams, updateRepository: Boolean) {
        val effects = effectsRepository.objectEffects()
        // Only effects with a visual drawable can be moved. Any other effect returns without
        // changes.
        val drawable = effects.findEffectByUuid(effect.uuid.uuid)?.drawable as? VisualEffectDrawable ?: return
        val rectParams = drawable.renderParamsProvider as? RectParams
        // This is a copy, so observers receive a new set rather than a mutated one. It starts as
        // an empty ordered set when nothing has been published yet.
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
            is ObjectEffect.TextEffect -> effect.copy(coordinates = coordinatesParams, updatedAt = System.currentTimeMillis())
            is ObjectEffect.StickerEffect -> effect.copy(coordinates = coordinatesParams, updatedAt = System.currentTimeMillis())
            is ObjectEffect.InteractionEffect -> effect.copy(coordinates = coordinatesParams, updatedAt = System.currentTimeMillis())
            is ObjectEffect.BlurEffect -> { effect.copy(coordinates = coordinatesParams, updatedAt = System.currentTimeMillis()).also { updateMaskBitmap(it) } }
        }

        set.replace(objectEffect)
        if (objectEffect is ObjectEffect.BlurEffect) {
            // Blur effects are updated in place after their mask bitmap is rebuilt.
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
        // When updateRepository is false, such as during a gesture, only the render params and
        // repository change. Nothing is serialized or published.
        if (updateRepository) {
            serializeEffect(objectEffect)
            objectsEffectsData.value = set
        }
    }

    /**
     * These two checks are mutually exclusive by drafts mode. Each one is true only until its job
     * has been set.
     */
    fun shouldClearData() = clearDataJob == null && !isDraftsMode()

    fun shouldCloseDraft() = closeDraftJob == null && isDraftsMode()

    fun userSeeksTo(position: Int) {
        videoPlayer?.seekTo(position)
        playState.value = PlayState.USER_TRACKING_TIMELINE
    }

    fun userStartedTrackingTimeline() {
        pauseVideo()
    }

    fun userStoppedTrackingTimeline() {
        pauseVideo()
    }

    fun validateTrackAndApply(trackData: TrackData) {
        // The track is checked against the editor duration, which is 0 when that duration is
        // unknown.
        if (trackDataValidator.validateByUri(trackData.localUri, editorTotalDurationData.value?.toLong() ?: 0L) == TrackDataValidationResult.ACCEPTABLE) {
            viewModelScope.launch(EmptyCoroutineContext) {
            }
        }
    }

    fun setMusicTracksVolume(volume: Float) {
        // This stays null if no recommended sound is applied, but the player volume is still
        // changed.
        appliedRecommendedSound = appliedRecommendedSound?.copy(volume = volume)
        audioPlayer.setVolume(volume)
    }

    fun setOriginalVideoVolume(volume: Float) {
        // The volume is applied to live playback and also stored in the repository.
        videoPlayer?.setVolume(volume)
        effectsRepository.setOriginalVideoVolume(volume)
    }

    fun setLastLutEffect(checkableEffect: CheckableArEffect) {
        arEffectHandler.toggleLastLutEffect(checkableEffect)
    }

    fun setLutIntensity(intensity: Float) {
        videoPlayer?.setLutIntensity(intensity)
    }

    data class AdjustTrackData(
        val audioDurationMs: Long,
        val videoDurationMs: Long,
        val startPosition: Long
    )

    data class AdjustTrackDurations(
        val timeStart: String,
        val trackDuration: String
    )
}
