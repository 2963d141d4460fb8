package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.ParcelUuid
import android.view.SurfaceHolder
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.JallaLioAlignment
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import com.fenriro.sdk.veui.domain.jallalio.JallaLioTypeface
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class EditorViewModel(
    private val context: Context,
    internal val sessionHelper: EditorSessionHelper,
    private val editorConfig: EditorConfig,
    private val videoPlayerProvider: VideoPlayerProvider,
    internal val effectsRepository: EffectsRepository,
    private val durationFormatter: DurationFormatter,
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    private val textStyles: TextStyles,
    private val textRenderManager: TextRenderManager
): EditorBaseViewModel(), VideoThumbsMessageConsumer {
    private val _recommendedSoundsVolume = MutableLiveData<AdvancedAudioVolumeParams>()

    private val editorApplyingEffect = MutableLiveData<UUID?>()

    private val editorTotalDurationData = MutableLiveData<Int>()

    private val textFontsData = MutableLiveData<List<JallaLioTypeface>>()

    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>()

    private val actionEventData = MutableLiveData<Event<NotEnoughSpaceEvent>>()

    private val transformationMatrix = Matrix()

    private val isAudioPlayerPlaying = MutableLiveData<Boolean>()

    private val _adjustTrackDurations = MutableLiveData<AdjustTrackDurations>()

    /**
     * No-op callbacks; releaseResources unregisters them by these instances.
     */
    private val onEffectsChangedCallback: (Effects) -> Unit = {}

    private val onMusicEffectsChangedCallback: (List<MusicEffect>) -> Unit = {}

    private val _waitingState = MutableStateFlow<WaitingState>(WaitingState.Idle)

    object NotEnoughSpaceEvent

    private var appliedRecommendedSound: EditorMusicEffect? = null

    private var lastColorEffect: ArEffect? = null

    private var putLutJob: Job? = null

    internal var videoPlayer: VideoPlayer? = null

    /**
     * Atomic because it is read both on the caller's thread and inside the LUT coroutine.
     */
    internal val isEffectRestorationInProgress = AtomicBoolean(false)

    /**
     * Snapshot of which effect kinds are present, built from the repository at construction and
     * rebuilt the same way after each change; captions count as present only when no auto-cut
     * effects exist.
     */
    val appliedEffectsStateData = MutableLiveData(
        AppliedEffectsState(
            containsColorEffect = effectsRepository.containsColorEffect(),
            containsTimeEffect = effectsRepository.containsTimeEffect(),
            containsVisualEffect = effectsRepository.containsVisualEffect(),
            containsFaceMask = effectsRepository.containsMaskEffect(),
            containsAppliedAudioEffects = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
            containsTextEffect = effectsRepository.containsTextEffect(),
            containsStickerEffect = effectsRepository.containsStickerEffect(),
            containsInteractionEffect = containsInteractionEffect(),
            containsBlurEffect = effectsRepository.containsBlurEffect(),
            containsCaptionsEffect = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
            containsAutoCutEffects = containsAutoCutEffects(),
            canShowCaptions = canShowCaptions
        )
    )

    val playState = MutableLiveData<PlayState>(PlayState.PLAYING)

    fun putFullRangedInteractionEffect(
        focusX: Float,
        focusY: Float,
        bitmap: Bitmap,
        params: InteractionParams
    ) {
        val interactionEffectCoordinatesParams = getCenterEffectCoordinatesParams(
            focusX,
            focusY,
            bitmap.width,
            bitmap.height,
            preferredVideoSize
        )

        val scaleEffectParams = RectParams()

        // A full-ranged effect spans from 0 to the total duration; if that is not known yet, its
        // duration is 0.
        val effect = ObjectEffect.InteractionEffect(
            uuid = ParcelUuid(UUID.randomUUID()),
            startTime = 0,
            duration = editorTotalDurationData.value?.toLong() ?: 0,
            effectPriority = 0,
            coordinates = interactionEffectCoordinatesParams,
            effectParams = params,
            effectPreviewBitmap = bitmap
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

        // Each effect gets a random uuid, so adding to the set never replaces an existing entry.
        val updatedEffectsData = objectsEffectsData.value?.plus(effect) ?: setOf(effect)

        objectsEffectsData.value = updatedEffectsData

        // While effects are being restored, no applied-state snapshot is posted; the object set
        // above has already been updated either way.
        if (!isEffectRestorationInProgress.get()) {
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    containsColorEffect = effectsRepository.containsColorEffect(),
                    containsVisualEffect = effectsRepository.containsVisualEffect(),
                    containsTimeEffect = effectsRepository.containsTimeEffect(),
                    containsAppliedAudioEffects = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                    containsTextEffect = effectsRepository.containsTextEffect(),
                    containsStickerEffect = effectsRepository.containsStickerEffect(),
                    containsInteractionEffect = containsInteractionEffect(),
                    containsFaceMask = effectsRepository.containsMaskEffect(),
                    containsBlurEffect = effectsRepository.containsBlurEffect(),
                    containsCaptionsEffect = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutEffects = containsAutoCutEffects(),
                    canShowCaptions = canShowCaptions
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
        // A null file means the GIF could not be saved: a NotEnoughSpaceEvent is emitted and
        // nothing is published, since the set above is still an unpublished copy.
        val gifFile = sessionHelper.saveGif(uuid.toString(), params.stickerBuffer)
        if (gifFile == null) {
            actionEventData.value = Event(NotEnoughSpaceEvent)
            return
        }
        val urlGif = VideoEffectsHelper.createGifEffect(uuid, gifFile, urlGifRect)
        val effect = ObjectEffect.StickerEffect(
            uuid = ParcelUuid(uuid),
            startTime = 0,
            duration = editorTotalDurationData.value?.toLong() ?: 0,
            effectPriority = 0,
            coordinates = effectCoordinators,
            appliedTime = System.currentTimeMillis(),
            stickerPath = gifFile,
            isExample = false,
            id = params.title,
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
        // The effect goes into the repository and the published set before the hi-res GIF load
        // starts, so that load always finds the effect by its uuid.
        updatedEffectsData.add(effect)
        effectsRepository.addEffect(VisualTimedEffect(urlGif))
        objectsEffectsData.value = updatedEffectsData
        loadHiResGif(ParcelUuid(uuid), gifFile, params.hiResUrl)

    }

    fun putFullRangedTextEffect(
        bitmap: Bitmap,
        appearanceParams: JallaLioAppearanceParams,
        anyValueToTriggerDataAlteration: Float,
        coordinatesParams: ObjectEffectCoordinatesParams
    ) {
        // The text effect starts at 0 with priority 0, lasts the total duration (0 if unknown),
        // and is stamped with the current time as its applied time.
        val textEffectUuid = ParcelUuid(UUID.randomUUID())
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

    /**
     * Cancels any still-running LUT job first, so only the most recent call can put a color
     * effect; an ArEffect with an empty uri removes the current LUT instead of loading one.
     */
    fun putLutEffect(effect: ArEffect) {
        putLutJob?.also { job ->
            if (job.isActive) {
                job.cancel()
            }
        }

        if (effect.uri.isEmpty()) {
            removeLutEffect()
        } else {
            putLutJob = viewModelScope.launch(EmptyCoroutineContext) {

                // The same effect as the last one is not applied again, except for the ORIGINAL
                // category, which is always reapplied; this method never updates lastColorEffect,
                // so that comparison relies on setLastColorEffect.
                if (effect != lastColorEffect || effect.category == ArCategoryType.ORIGINAL.arCategoryName) {

                    resetLastColorEffect()

                    val assets = context.resources.assets

                    // Any failure while opening or parsing the asset goes to
                    // TEUtils.handleThrowable, and no color effect is put; the stream is closed by
                    // use in both cases.
                    try {
                        assets.open(effect.uri).use {
                            val stream = StreamPrimaryFactory.create(
                                effect.uri,
                                it,
                                effect.id.toLong()
                            )

                            val cubeLutPrimary = CubeLutPrimary(stream)
                            val colorEffect = CollageColorEffect(
                                DefaultEffectManager.BF_EFFECT_EXPORT_COLOR_LUT_PRIORITY,
                                cubeLutPrimary,
                                EffectEncoderPosition.AFTER_VISUAL_EFFECTS,
                                effect.intensity.toFloat(),
                                effect.defaultIntensity.toFloat(),
                                effect.uri,
                            )

                            effectsRepository.putColorEffect(colorEffect)

                            if (!isEffectRestorationInProgress.get()) {
                                appliedEffectsStateData.postValue(
                                    AppliedEffectsState(
                                        containsColorEffect = effectsRepository.containsColorEffect(),
                                        containsTimeEffect = effectsRepository.containsTimeEffect(),
                                        containsAppliedAudioEffects = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                                        containsVisualEffect = effectsRepository.containsVisualEffect(),
                                        containsFaceMask = effectsRepository.containsMaskEffect(),
                                        containsTextEffect = effectsRepository.containsTextEffect(),
                                        containsStickerEffect = effectsRepository.containsStickerEffect(),
                                        containsInteractionEffect = containsInteractionEffect(),
                                        containsBlurEffect = effectsRepository.containsBlurEffect(),
                                        containsCaptionsEffect = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                                        containsAutoCutEffects = containsAutoCutEffects(),
                                        canShowCaptions = canShowCaptions
                                    )
                                )
                            }
                        }

                    } catch (exception: Exception) {
                        TEUtils.handleThrowable(exception)
                    }
                }
            }
        }
    }

    fun recommendedSoundAdjustingPositionChange(startTime: Long) {
        // With no pending recommended sound this stays null, but the start label is still updated
        // and playback is still paused.
        appliedRecommendedSound = appliedRecommendedSound?.copy(
            startSongPositionMs = startTime,
        )

        _adjustTrackDurations.value = AdjustTrackDurations(
            durationFormatter.format(startTime),
            totalDurationFormatted
        )
        pauseVideoAndAudio()
    }

    /**
     * The callbacks are unregistered and the thumbs thread is stopped before the player is
     * released. The surface is cleared while the player is still held, and nulling it turns later
     * player calls into no-ops.
     */
    fun releaseResources(surfaceHolder: SurfaceHolder) {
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
        // Only the effect currently being applied can be removed this way; any other id is
        // ignored.
        if (editorApplyingEffect.value == effectId) {
            effectsRepository.removeEffect(effectId)
            editorApplyingEffect.postValue(null)
        }
    }

    fun removeLutEffect() {
        // The applied state is refreshed only when a LUT was actually removed.
        if (effectsRepository.removeLut()) {
            resetLastColorEffect()

            if (!isEffectRestorationInProgress.get()) {
                appliedEffectsStateData.postValue(
                    AppliedEffectsState(
                        containsColorEffect = effectsRepository.containsColorEffect(),
                        containsVisualEffect = effectsRepository.containsVisualEffect(),
                        containsTimeEffect = effectsRepository.containsTimeEffect(),
                        containsAppliedAudioEffects = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                        containsTextEffect = effectsRepository.containsTextEffect(),
                        containsStickerEffect = effectsRepository.containsStickerEffect(),
                        containsInteractionEffect = containsInteractionEffect(),
                        containsFaceMask = effectsRepository.containsMaskEffect(),
                        containsBlurEffect = effectsRepository.containsBlurEffect(),
                        containsCaptionsEffect = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                        containsAutoCutEffects = containsAutoCutEffects(),
                        canShowCaptions = canShowCaptions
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
        // The effect is found by uuid rather than by equality, so a stale copy of the effect still
        // removes the stored one; if no uuid matches, nothing changes.
        val effectToRemove = findObjectEffectByUuid(effect.uuid)
        effectToRemove?.let {
            updatedEffectsData.remove(it)
            objectsEffectsData.value = updatedEffectsData

            // The branch follows the type of the argument. Interaction effects are only kept in
            // objectsEffectsData, so only the state is refreshed; other effects are also removed
            // from the repository.
            if (effect is ObjectEffect.InteractionEffect) {
                if (!isEffectRestorationInProgress.get()) {
                    appliedEffectsStateData.postValue(
                        AppliedEffectsState(
                            containsColorEffect = effectsRepository.containsColorEffect(),
                            containsVisualEffect = effectsRepository.containsVisualEffect(),
                            containsTimeEffect = effectsRepository.containsTimeEffect(),
                            containsAppliedAudioEffects = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                            containsTextEffect = effectsRepository.containsTextEffect(),
                            containsStickerEffect = effectsRepository.containsStickerEffect(),
                            containsInteractionEffect = containsInteractionEffect(),
                            containsFaceMask = effectsRepository.containsMaskEffect(),
                            containsBlurEffect = effectsRepository.containsBlurEffect(),
                            containsCaptionsEffect = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                            containsAutoCutEffects = containsAutoCutEffects(),
                            canShowCaptions = canShowCaptions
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
        // The !! below throws if textStyleId has no entry in mapOfStyles; an unmatched font name
        // gives a null fontBuffer instead.
        val style = textStyles.mapOfStyles[textEffect.appearanceParams.textStyleId]?.textRenderSettings
        val typeface = textFontsData.value?.firstOrNull { it.name == textFontName }
        val alignment = JallaLioAlignment.findByIndex(textEffect.appearanceParams.alignmentType)

        return textRenderManager.renderBitmap(
            jallaLio = text,
            alignmentType = alignment,
            fontBuffer = typeface?.toFontBuffer(context),
            textRenderSettings = style!!,
            canvasHeight = canvasHeight,
            canvasWidth = canvasWidth
        )
    }

    fun requestTrack(context: Context): ContentFeatureProvider.Result<TrackData> {
        // Requests any track type, with the configured minimum total video duration and the
        // current total duration (0 if unknown) as the bounds.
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

    /**
     * Seeks to 0 before play so playback always restarts from the beginning.
     */
    fun restartVideo() {
        videoPlayer?.seekTo(0)
        videoPlayer?.play(true)

        playState.value = PlayState.PLAYING
    }

    fun restoreRecommendedSoundsVolume() {
        // Nothing is restored if no volume was saved; the music volume is set only when additional
        // volume is available.
        _recommendedSoundsVolume.value?.let { mediaSoundsVolume ->
            setOriginalVideoVolume(mediaSoundsVolume.originalVolume.asSystemAudioVolume())
            if (mediaSoundsVolume.additionalAvailable) {
                setMusicTracksVolume(mediaSoundsVolume.additionalVolume.asSystemAudioVolume())
            }
        }
    }

    fun rewindPlayer() {
        videoPlayer?.seekTo(0)
        pauseVideo()
    }

    fun saveEffects() {
        serializeAllEffects()
    }

    fun saveRecommendedSound() {
        viewModelScope.launch(EmptyCoroutineContext) {
        }

        pauseAudio()

        // The recommended sound is committed as the only music effect only if the audio player was
        // reported playing; otherwise the auto-cut track is deleted. The pending sound is cleared
        // in both cases.
        if (isAudioPlayerPlaying.value == true) {
            appliedRecommendedSound?.let {
                effectsRepository.setMusicEffects(listOf(it))
            }
        } else {
            deleteCurrentAutoCutTrack()
        }

        appliedRecommendedSound = null

        cancelCollectionOfDownloadingState()
    }

    fun selectEffect(effect: ObjectEffect?) {
        fun selectCurrentEffect(effect: ObjectEffect) {
            effect.isSelected = true
        }

        // Only blur effects take part in selection: the matching one is selected and all others
        // are deselected, and a null argument deselects every blur effect.
        val blurEffects = currentBlurEffects
        val currentBlurEffectList: MutableList<ObjectEffect> = mutableListOf()

        blurEffects.forEach { effectItem ->
            effectItem.run {
                if (this.uuid == effect?.uuid) {
                    selectCurrentEffect(effectItem)
                } else {
                    this.isSelected = false
                }

                currentBlurEffectList.add(this)
            }
        }

        // The blur effects are taken out of the set and added back, so the set is republished with
        // their updated selection flags; non-blur effects are left as they are.
        objectsEffectsData.value =
            currentObjectEffects.subtract(blurEffects) + currentBlurEffectList
    }

    fun setAdjustStartPosition() = playRecommendedSoundFromCurrentPosition()

    fun setLastColorEffect(arEffect: ArEffect) {
        lastColorEffect = arEffect
    }
}
