package com.fenriro.sdk.veui.ui.editor

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelUuid
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.captions.CaptionProcessingValidationType
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext

class EditorViewModel(
    internal val effectsRepository: EffectsRepository,
    internal val captionsProcess: CaptionsProcess,
    private val audioPlayer: AudioPlayer,
    private val durationHelper: DurationHelper
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    /**
     * While null, notifyAppliedEffectsChanged reports that no effects are applied.
     */
    internal var actionEffectsHelper: ActionEffectsHelper? = null

    internal var appliedRecommendedSound: EditorMusicEffect? = null

    private var isPipApplied: Boolean = false

    /**
     * Checked by notifyAppliedEffectStatesChanged. While true, applied-state updates are
     * suppressed.
     */
    internal val isEffectRestorationInProgress = AtomicBoolean(false)

    private val isAudioPlayerPlaying = MutableLiveData(false)

    internal val mutableAutoCutMusicResult: MutableStateFlow<List<AutoCutTrackWithState>> =
        MutableStateFlow(
            value = listOf()
        )

    private var supportsCaptionsProcessing: Boolean = false

    val appliedEffectsStateData = MutableLiveData<AppliedEffectsState>()

    private val effectsAppliedData = MutableLiveData<Boolean>()

    private val playState = MutableLiveData<PlayState>()

    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>(setOf())

    /**
     * One matrix instance is passed to every setCoordinates call in this class.
     */
    private val transformationMatrix = Matrix()

    internal suspend fun mapAutoCutMusicResult(
        autoCutMusicResultList: List<AutoCutTrack>
    ): List<AutoCutTrackWithState> {
        // With no music effects applied, every track is reset to Default and unapplied, and no
        // applied-state notification is posted.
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
                // Posts on the main thread once for each matching track. Duplicate track ids
                // therefore notify more than once.
                withContext(Dispatchers.Main) {
                    notifyAppliedEffectStatesChanged()
                }
            }
            trackWithState
        }
    }

    private suspend fun mapWithDownloadingState(
        downloadingState: DownloadState,
        listOfTracks: List<AutoCutTrackWithState>
    ): List<AutoCutTrackWithState> {
        val downloadedTrack =
            listOfTracks.firstOrNull { it.downloadingState is AutoCutDownloadState.Done }
        // Once a track is downloaded only progress updates change the list
        if (downloadedTrack != null && downloadingState !is DownloadState.Progress) {
            return listOfTracks
        }

        // Progress marks only the matching track InProgress and resets the rest. Success marks the
        // matching track Done and applied. Error and any other state reset every track.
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

        // The list is emitted before it is returned, so collectors and the caller see the same
        // list. The early return above emits nothing.
        mutableAutoCutMusicResult.emit(mappedTracks)
        return mappedTracks
    }

    private fun notifyAppliedEffectStatesChanged() {
        // Skipped while effects are being restored, so intermediate states from a partial restore
        // are never posted.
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
        // Captions count as applied only without auto-cut effects, so isCaptionsApplied and
        // isAutoCutApplied are never both true.
        val isCaptionsEffectApplied =
            effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects()

        val isAutoCutEffectApplied = containsAutoCutEffects()


        // postValue allows calls from any thread. Several calls made before the main thread runs
        // may collapse into the last value.
        appliedEffectsStateData.postValue(
            AppliedEffectsState(
                isFilterApplied = isColorApplied,
                isSpeedApplied = isSpeedApplied,
                isFxApplied = isVisualApplied,
                isMaskApplied = isMaskApplied,
                isMusicApplied = isMusic,
                isTextApplied = isTextApplied,
                isStickerApplied = isStickerApplied,
                isInteractionEffectsApplied = isInteractionEffectsApplied,
                isBackgroundApplied = isBlurEffectApplied,
                isCaptionsApplied = isCaptionsEffectApplied,
                isAutoCutApplied = isAutoCutEffectApplied,
                canShowCaptions = canShowCaptions
            )
        )
    }

    private fun notifyAppliedEffectsChanged() {
        // A null actionEffectsHelper reports false. Assigning value must happen on the main
        // thread.
        effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffects() ?: false
    }

    private fun notifyPlayState(playState: PlayState) {
        this.playState.value = playState
    }

    private fun pauseVideoAndAudio() {
        pauseVideo()
        pauseAudio()
    }

    internal fun pauseAudio() {
        audioPlayer.pause()
        // The player is reset right after pausing, so playback is started again through
        // startPlayback rather than resumed.
        audioPlayer.reset()
        isAudioPlayerPlaying.postValue(false)
    }

    private fun playRecommendedSound(offsetMs: Long, targetDurationMs: Long) {

        // The video restarts even when no recommended sound is set, in which case no audio starts.
        restartVideo()
        appliedRecommendedSound?.let { appliedSound ->
            startPlayback(appliedSound, offsetMs, targetDurationMs)
            audioPlayer.setVolume(appliedSound.volume)
        }
    }

    private fun playRecommendedSoundAndSeekTo(
        positionMs: Long
    ) {
        appliedRecommendedSound?.let { appliedSound ->
            startPlayback(appliedSound, appliedSound.startOnSourceMs, durationHelper.totalDuration)
            audioPlayer.setVolume(appliedSound.volume)
            // The seek target is in source time, e.g. startOnSourceMs 2000 and positionMs 1500
            // give 3500 ms.
            audioPlayer.seekTo((appliedSound.startOnSourceMs + positionMs))
        }
    }

    private fun playRecommendedSoundFromCurrentPosition() {
        // The offset is the sound's startOnSourceMs, or 0 when no sound is set, and the length is
        // the total duration.
        playRecommendedSound(
            appliedRecommendedSound?.startOnSourceMs ?: 0L,
            durationHelper.totalDuration
        )
    }

    private fun prepareInitialCaptions(videoRanges: List<VideoRecordRange>) {
        val captionsProcessor = captionsProcess.captionsProcessor
        val validationResult = captionsProcessor.getCaptionsProcessingValidationType(videoRanges)

        // All four conditions must hold. The result is kept in supportsCaptionsProcessing.
        supportsCaptionsProcessing =
            FenriroLicenseManager.getLicense().supportsClosedCaptions && !isPipApplied &&
                    validationResult == CaptionProcessingValidationType.AVAILABLE &&
                    !effectsRepository.isAutoCutFlagUserForClosedCaptionsProcessing()

        if (supportsCaptionsProcessing) {
            // Initial captions are generated only when processing is supported. Otherwise nothing
            // is launched.
            viewModelScope.launch(
                context = EmptyCoroutineContext
            ) {
                initialCaptionsCoroutine(videoRanges = videoRanges)
            }
        }
    }


    internal fun putBlurEffect(
        parcelUuid: ParcelUuid, maskBitmap: Bitmap, coordinatesParams: ObjectEffectCoordinatesParams,
        startOnTimelineMs: Long, effectDurationMs: Long, timelineIndex: Int, creationTimestampMs: Long,
        title: String, titleIndex: Int, type: String, squareSize: Int
    ): VisualTimedEffect? {
        // An unrecognised shape type returns null before anything is stored, so objectsEffectsData
        // stays unchanged.
        val blurShapeType = when {
            ObjectEffect.BlurEffect.ShapeType.isCircle(type) -> ObjectEffect.BlurEffect.ShapeType.Circle
            ObjectEffect.BlurEffect.ShapeType.isSquare(type) -> ObjectEffect.BlurEffect.ShapeType.Square
            else -> null
        } ?: return null

        // squareSize is stored as intensity and passed to createBlurEffect as well, so both use
        // the same value.
        val ef = ObjectEffect.BlurEffect(
            uuid = parcelUuid,
            startOnTimeline = startOnTimelineMs,
            durationMs = effectDurationMs,
            order = timelineIndex,
            params = coordinatesParams,
            creationTime = creationTimestampMs,
            isDeleted = false,
            maskKey = title,
            maskTitleRes = titleIndex,
            shape = blurShapeType,
            bitmap = maskBitmap,
            intensity = squareSize
        )

        // A null current value falls back to a one-element set. A new set is assigned instead of
        // mutating the old one, and assigning value must happen on the main thread.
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

        // Timeline values are narrowed to Int, so they must fit in Int milliseconds (about 24.8
        // days). Larger values wrap.
        return createVisualTypedEffect(
            videoEffect,
            startOnTimelineMs.toInt(),
            effectDurationMs.toInt(),
        )
    }

    private fun putCaptionsEffect(
        uuid: ParcelUuid,
        bitmap: Bitmap,
        appearance: JallaLioAppearanceParams,
        params: ObjectEffectCoordinatesParams,
        startOnTimeline: Long,
        duration: Long,
        order: Int,
        creationTime: Long
    ): VisualTimedEffect? {
        val rectParams = RectParams()
        val videoEffect = VideoEffectsHelper.createCaptionsEffect(uuid.uuid, bitmap, rectParams)

        val ef = ObjectEffect.TextEffect(
            uuid = uuid,
            startOnTimeline = startOnTimeline,
            durationMs = duration,
            order = order,
            params = params,
            creationTime = creationTime,
            appearance = appearance,
            bitmap = bitmap,
            isCaptionsEffect = true
        )

        rectParams.setCoordinates(
            params.x,
            params.y,
            params.width,
            params.height,
            params.scale,
            params.rotation,
            transformationMatrix
        )

        // Same rule as for blur effects: a null value becomes a one-element set, and the
        // assignment must happen on the main thread.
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
        // Works on a mutable copy, so the set held by objectsEffectsData is never changed in place
        // and a new set is assigned below.
        val effectSet: MutableSet<ObjectEffect> =
            objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()

        val rectParams = RectParams()

        val videoEffect = VideoEffectsHelper.createGifEffect(parcelUuid.uuid, stickerUri, rectParams)

        val ef = ObjectEffect.StickerEffect(
            uuid = parcelUuid,
            startOnTimeline = startOnTimelineMs,
            durationMs = effectDurationMs,
            order = timelineIndex,
            params = coordinatesParams,
            creationTime = creationTimestampMs,
            uri = stickerUri,
            isHighRes = isHiRes,
            stickerApiName = title,
            highResUrl = hiResUrl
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

        // Only low-resolution stickers start a high-resolution load from hiResUrl. High-resolution
        // ones are used as given.
        if (!isHiRes) {
            loadHiResGif(parcelUuid, stickerUri, hiResUrl)
        }

        return createVisualTypedEffect(
            videoEffect,
            startOnTimelineMs.toInt(),
            effectDurationMs.toInt(),
        )
    }
}
