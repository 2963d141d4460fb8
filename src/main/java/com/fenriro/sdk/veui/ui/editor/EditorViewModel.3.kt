package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Matrix
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.EffectProvider
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.toMusicEffect
import com.fenriro.sdk.veui.ext.deepCopy
import com.fenriro.sdk.veui.ext.findEffectByUuid
import com.fenriro.sdk.veui.ext.replace
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import java.io.File
import java.util.Stack
import java.util.UUID
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditorViewModel(
    private val context: Context,
    internal val effectsRepository: EffectsRepository,
    private val colorGenerator: ColorGenerator,
    private val durationFormatter: DurationFormatter,
    private val durationHelper: DurationHelper,
    private val autoCutMusicHelper: AutoCutMusicHelper
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    internal var actionEffectsHelper: ActionEffectsHelper? = null
    internal var appliedRecommendedSound: EditorMusicEffect? = null

    private var downloadingStateCollectionJob: Job? = null
    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>?>(null)

    /**
     * Holds whether effects of the last checked type are applied
     */
    private val effectsAppliedData = MutableLiveData(false)

    /**
     * Hold total duration data in time line model
     */
    private val editorTotalDurationData = MutableLiveData(0)

    // Hold undo/redo stack of visual effects
    private var visualEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()

    // Hold undo/redo stack of mask effects
    private var maskEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()

    // Hold undo/redo stack of time effects
    private var timeEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()

    private val transformationMatrix = Matrix()

    private val isAudioPlayerPlaying = MutableLiveData(false)

    private val _adjustTrackData = MutableLiveData<AdjustTrackData>()
    private val _adjustTrackDurations = MutableLiveData<AdjustTrackDurations>()
    internal val mutableAutoCutMusicResult = MutableStateFlow(listOf<AutoCutTrackWithState>())
    internal val handledDownloadingState =
        MutableStateFlow<DownloadState>(DownloadState.ReadyForDownload)

    internal suspend fun applyAutoCutMusic(trackId: String, track: File) {
        val totalDuration = durationHelper.totalDuration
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

        // Keeps the volume of the previously applied recommended sound when swapping tracks. With
        // none applied, it starts at full volume 1.0.
        val volume = appliedRecommendedSound?.volume ?: 1.0F
        appliedRecommendedSound = trackData.toMusicEffect().copy(volume = volume)
        calculateAdjustTrackData()

        // Playback is restarted from the current position only if the editor is already playing,
        // so a paused editor stays silent.
        withContext(Dispatchers.Main) {
            if (getPlayState().value == PlayState.PLAYING) {
                playRecommendedSoundFromCurrentPosition()
            }
        }
    }

    /**
     * Adds the playing flag on top of the download state, computed on the IO dispatcher.
     */
    private fun autoCutMusicStateFlow() =
        combine(autoCutTracksState(), isAudioPlayerPlaying.asFlow()) { listOfTracks, isAudioPlayerPlaying ->
            if (isAudioPlayerPlaying) {
                // The first applied music effect is taken as the playing one. Only the track whose
                // id matches it is marked as playing.
                val playingId = getAppliedMusicEffects().first().track.id.toString()

                listOfTracks.map { track ->
                    if (track.autoCutTrack.id == playingId) {
                        track.copy(isAudioPlayerPlaying = true)
                    } else {
                        track
                    }
                }
            } else {
                listOfTracks
            }
        }.distinctUntilChanged().flowOn(Dispatchers.IO)

    /**
     * Merges each download state into the track list. distinctUntilChanged drops repeated equal
     * lists before they reach the combined flow.
     */
    private fun autoCutTracksState() = mutableAutoCutMusicResult.combine(handledDownloadingState) { listOfTracks, downloadingState ->
        mapWithDownloadingState(downloadingState, listOfTracks)
    }.distinctUntilChanged().flowOn(Dispatchers.IO)

    /**
     * Writes LiveData through setValue, which must run on the main thread. With no recommended
     * sound, durations and start fall back to zero.
     */
    private fun calculateAdjustTrackData() {
        _adjustTrackData.value = AdjustTrackData(
            appliedRecommendedSound?.effectDurationMs ?: 0L,
            editorTotalDurationData.value ?: 0,
            appliedRecommendedSound?.startOnSourceMs ?: 0L
        )

        _adjustTrackDurations.value = AdjustTrackDurations(
            durationFormatter.format(appliedRecommendedSound?.startOnSourceMs ?: 0L),
            getTotalDurationFormatted()
        )
    }

    private fun cancelCollectionOfDownloadingState() {
        downloadingStateCollectionJob?.cancel()
        // Cleared so the absence of a running collection is visible as null.
        downloadingStateCollectionJob = null
    }

    /**
     * Mirrors the helper's download state into handledDownloadingState until the job is cancelled
     * or the view model scope ends.
     */
    private fun collectDownloadingState() {
        downloadingStateCollectionJob = viewModelScope.launch {
            autoCutMusicHelper.downloadingState.collect { downloadingState ->
                handledDownloadingState.value = downloadingState
            }
        }
    }

    /**
     * Cancels the helper's pending work and drops every undo snapshot for visual, time and mask
     * effects.
     */
    internal fun clearEffectsHistoryStack() {
        actionEffectsHelper?.cancel()
        timeEffectsHistoryStack.clear()
        visualEffectsHistoryStack.clear()
        maskEffectsHistoryStack.clear()
    }

    internal fun clearPreviousCaptionsAudioAsync(): Deferred<Unit> =
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
        }

    /**
     * True if any edit exists: editor effects, object effects, music, or a changed video volume.
     */
    internal fun containEffects(): Boolean =
        effectsRepository.containsEditorEffects() ||
            !objectsEffectsData.value.isNullOrEmpty() ||
            getAppliedMusicEffects().isNotEmpty() ||
            effectsRepository.videoVolumeHasChanged()

    internal fun containsInteractionEffect(): Boolean =
        objectsEffectsData.value?.any { it is ObjectEffect.InteractionEffect } ?: false

    /**
     * Only captions whose repository drawable is a VisualEffectDrawable are updated; otherwise
     * nothing changes. The set entry is replaced with a re-timestamped copy. The repository entry
     * is removed and re-added as a new typed effect, using the same drawable and the caption's
     * timing.
     */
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
                // Only rectangle-based render params take new coordinates. The shared matrix is
                // reused for every call.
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

            val newVisibleRectEffect = captionObjectEffect.copy(
                params = newCoordinateParams,
                lastModified = System.currentTimeMillis()
            )

            captionObjectEffectSet.replace(newVisibleRectEffect)

            // Removal by the old UUID comes before adding the rebuilt effect.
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

    /**
     * Reports false when no helper is set.
     */
    private fun checkForAppliedEffectsOfType(type: Int) {
        effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffectsOfType(type) ?: false
    }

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
        // Returns null when there is no provider or the type is not 1, 3, 4 or 8. It also returns
        // null for a drawable class other than visual or speed, and in that case no history stack
        // is changed.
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
                // Positions are fractions of the total duration. For example, a start of 2000 ms
                // and a length of 3000 ms in a 10000 ms video give 0.2 to 0.5.
                val startCoefficient =
                    timedEffect.startTotal.toFloat() / durationHelper.totalDuration
                val endCoefficient =
                    (effectInfo.startOnTimelineMs + effectInfo.effectDurationMs).toFloat() / durationHelper.totalDuration

                // Video effects take their color from their provider's resource. For anything else
                // a second drawable is provided only to check its class: masks get a color
                // generated from their effect URI, and the rest are transparent.
                val effectColor = when (effectProvider) {
                    is VideoEffectProvider -> ContextCompat.getColor(context, effectProvider.colorRes)

                    else -> when (val effectDrawable = effectProvider.provide()) {
                        is MaskDrawable -> colorGenerator.generateColor(effectDrawable.effectUri.toString())
                        else -> ContextCompat.getColor(context, com.fenriro.sdk.core.ui.R.color.transparent)
                    }
                }

                // Each stack item is a full snapshot: the previous top is deep-copied and the new
                // entry appended. Popping one item therefore undoes one effect without changing
                // older snapshots.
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
}
