package com.fenriro.sdk.veui.ui.editor

import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelUuid
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.blur.MaskReloader
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ext.drawBlurMask
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import kotlin.reflect.full.memberProperties
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class EditorViewModel(
    private val arEffectHandler: EditorAREffectHandler,
    private val sessionHelper: EditorSessionHelper,
    private val editorEffects: EditorEffects,
    private val effectsRepository: EffectsRepository,
    private val draftManager: DraftManager,
    private val sessionProvider: EditorSessionProvider,
    private val autoCutMusicHelper: AutoCutMusicHelper
) : EditorBaseViewModel(), VideoThumbsMessageConsumer  {

    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>()
    private val interactionOnVideoJustAdded = MutableLiveData<Event<InteractionOnVideoType>>()
    private val transformationMatrix: Matrix = Matrix()

    private val isAudioPlayerPlaying = MutableLiveData<Boolean>()
    private var audioPausedByUser = false
    private var startOriginalVideoVolume = 0F

    private var clearDataJob: Job? = null
    private var closeDraftJob: Job? = null

    private var videoPlayer: VideoPlayer? = null
    private var appliedRecommendedSound: EditorMusicEffect? = null

    private val _waveBlocks = MutableLiveData<List<Float>>()

    fun downloadEffect(effect: Effect) {
        viewModelScope.launch {
            effectsDownloader.downloadEffect(effect)
        }
    }

    fun applyInteractionEffect(interactionType: InteractionOnVideoType) {
        interactionOnVideoJustAdded.value = Event(interactionType)
    }

    fun calculateWaveBlocks(blocksCount: Int) {
        // The list is cleared first so observers see no stale blocks while the new ones are
        // computed.
        _waveBlocks.value = listOf()
        viewModelScope.launch {
            val timeToDivide = TrackHelper.getDuration(videoPlayer?.videoFile).toFloat()

            val videoFrames = TrackHelper.getVideoFrames(videoPlayer?.videoFile)
            val totalBlocksCount = videoFrames - 1

            // A zero duration or zero block count leaves the list empty, since it was already
            // cleared above.
            if (timeToDivide != 0f && blocksCount != 0) {
                // Example: 101 frames over 10000 ms give 100 blocks; asking for 20 gives a step of
                // 5 and 100 ms between frames, so the values are 0.0, 0.05, … 0.95.
                val step = totalBlocksCount / blocksCount
                val timeBetweenFrames = (timeToDivide / totalBlocksCount).toLong()
                val listBlocksInFrames = mutableListOf<Float>()
                for (items in 0 until totalBlocksCount step step) {
                    val start = (items * timeBetweenFrames).toFloat()
                    // Only positions within the video, as a fraction of its duration, are kept.
                    if (start / timeToDivide <= 1f) {
                        listBlocksInFrames.add(start / timeToDivide)
                    }
                }
                _waveBlocks.value = listBlocksInFrames
            }
        }
    }

    fun closeDraft(isSaveDraft: Boolean) {
        // The saving notification starts before the clearing job, so it is not tied to that job.
        if (isSaveDraft) launchDraftSavingNotifyJob()
        closeDraftJob = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            // Draft materials are deleted only when the draft is being discarded.
            if (!isSaveDraft) {
                deleteDraftMaterials()
            }
            clearCurrentSession()
        }
    }

    fun clearCurrentSessionAutoCut() {
        clearDataJob = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            deleteDraftMaterials()
            effectsRepository.clearEffectsForCurrentSession()
            arEffectHandler.clearEffectsAutoCut()

            // The player reference is dropped only after the effects are cleared.
            videoPlayer = null
        }
    }

    fun clearCurrentSession() {
        clearDataJob = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            clearDraftInternal(canDeleteMaterial = true)
        }
    }

    fun containsDraftChanges(): Boolean {
        val parentEffects = sessionProvider.currentSession.parentEffects
        val musicEffects = SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(effectsRepository.getMusicEffects())
        val objectEffects = SessionJsonSerializerHelper.prepareObjectEffectsForSerialization(
            objectsEffectsData.value ?: emptySet(), sessionHelper
        ).sortedBy { it.creationTimeMs + it.effectDurationMs }
        val timedEffects = SessionJsonSerializerHelper.prepareTimedEffectsForSerialization(effectsRepository.getEffects())

        // Without a saved parent the session always counts as changed.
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

        // Both sides are sorted by end time (creation plus duration) so that zip pairs matching
        // effects.
        val areSameObjectEffects = parentEffects.objectEffects.sortedBy {
            it.creationTimeMs + it.effectDurationMs
        }.let { savedObjectEffects ->
            savedObjectEffects.size == objectEffects.size && savedObjectEffects.zip(objectEffects)
                .all { (savedObjectEffect, sessionObjectEffect) ->
                    SerializableObjectEffectParams::class.memberProperties.all { prop ->
                        val value1 = prop.get(savedObjectEffect)
                        val value2 = prop.get(sessionObjectEffect)
                        // As with music effects, Uris match when their last path segment is equal.
                        if (value1 is Uri && value2 is Uri) value1.lastPathSegment == value2.lastPathSegment
                        else value1 == value2
                    }
                }
        }

        // Timed effects use their natural order on both sides before the pairwise comparison.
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

        // The colour effect is compared by name, ignoring case; a missing saved colour title never
        // matches.
        val isSavedLutFeatureActual = parentEffects.color?.title?.lowercase() ==
                arEffectHandler.lastLutEffect.name.lowercase()
        val saveVolume = parentEffects.videoVolume == effectsRepository.getOriginalVideoVolume()

        // Returns true as soon as any one group differs from the saved parent.
        return !(isSavedLutFeatureActual && saveVolume &&
                areSameMusicEffects && areSameObjectEffects && areSameVisualEffects)
    }


    var actionEffectsHelper: ActionEffectsHelper? = null


    fun cancelAppliedEffects() {
        // With no helper, or nothing to cancel, this does nothing.
        val helper = actionEffectsHelper ?: return
        val effectsToCancel = helper.cancel() ?: return

        effectsToCancel.forEach {
            when (it.type) {
                // the effect was applied: remove it again
                10 -> {
                    effectsRepository.removeEffect(it.effect.uuid)
                    // The analytics event is sent only for mask effects.
                    it.effect.ifMask { effect ->
                        arEffectHandler.dispatchExternalAnalyticsMaskEvent(
                            "mask_canceled",
                            effect.name
                        )
                    }
                }
                // the effect was deleted: restore it
                11 -> {
                    // The effect is added back only if it can still be found.
                    findEffectToRestore(it.effect.uuid) { restoredEffect ->
                        effectsRepository.addEffect(restoredEffect)
                    }
                }
            }
        }
    }

    fun containsVisualOrTimeEffectChanges(): Boolean =
        actionEffectsHelper?.containsChanges() ?: false

    fun deleteCurrentAutoCutTrack() {
        restartVideo()
        autoCutMusicHelper.deleteCurrentTrack()
    }

    fun discardRecommendedSound() {
        viewModelScope.launch {
            isAudioPlayerPlaying.value = false
        }
        pauseAudio()
        appliedRecommendedSound = null
        autoCutMusicHelper.cancelTrackDownloading()
        cancelCollectionOfDownloadingState()
        // Music and original volume are restored only on a prepared player; the video restarts in
        // either case.
        if (videoPlayer?.isPrepared() == true) {
            setMusicEffect(effectsRepository.getMusicEffects())
            setOriginalVideoVolume(startOriginalVideoVolume)
        }
        restartVideo()
    }

    fun containsAutoCutEffects(): Boolean = effectsRepository.containsAutoCutEffects()

    fun containsChanges(): Boolean = containEffects()


    fun changeTextEffect(effect: ObjectEffect.TextEffect) {
        val viewEffects =
            objectsEffectsData.value?.toMutableSet() ?: mutableSetOf<ObjectEffect>()

        // The old effect leaves the repository, the view set and its file before the replacement
        // is built.
        effectsRepository.removeEffect(effect.uuid.uuid)
        viewEffects.remove(effect)
        deleteEffectFile(effect)

        val rectParams = RectParams()
        // The edited text gets a new UUID and creation time, so it is stored as a new effect.
        val newUUID = UUID.randomUUID()
        val newEffectDrawable = VideoEffectsHelper.createTextEffect(newUUID, effect.bitmap, rectParams)

        val newEffect = effect.copy(
            uuid = ParcelUuid(newUUID),
            creationTimeMs = System.currentTimeMillis()
        )
        // The bitmap is saved under the new UUID so that it matches the new effect.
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

        // Timeline start and duration are narrowed to Int for the visual effect.
        effectsRepository.addEffect(
            createVisualTypedEffect(
                newEffectDrawable,
                newEffect.startOnTimelineMs.toInt(),
                newEffect.effectDurationMs.toInt()
            )
        )

        // The view set is published once, after the repository already holds the new effect.
        objectsEffectsData.value = viewEffects
    }


    private fun toggleAudioPlayerPlay() {
        // A null state counts as not playing, so the first toggle starts playback.
        when (isAudioPlayerPlaying.value) {
            true -> {
                // The flag records that the user chose to pause, as opposed to a pause from
                // elsewhere.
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
        // The parentless draft is stored before the parent is deleted.
        draftManager.update(newDraft)
        draftManager.delete(parent)
        return saveCurrentDraft()
    }

    private fun updateInRepository(effect: ObjectEffect.BlurEffect) {
        // Effects missing from the repository are ignored.
        val typedEffect = effectsRepository.findEffect(effect.uuid.uuid) ?: return
        // Only drawables that can reload their mask are updated.
        if (typedEffect.drawable !is MaskReloader) return
        (typedEffect.drawable as MaskReloader).requestMaskReload()
        effectsRepository.updateEffect(typedEffect)
    }

    private fun updateMaskBitmap(effect: ObjectEffect.BlurEffect) {
        effect.maskBitmap.drawBlurMask(effect.coordinatesParams, effect.type)
    }

    private fun updateCaptionsEffectCoordinates(
        objectCoordinatesParams: ObjectEffectCoordinatesParams,
        viewCoordinatesParams: ObjectEffectCoordinatesParams,
        isByHandle: Boolean
    ) {
        // Changes go into a copy while the original set is iterated, and the copy is published
        // once at the end.
        val viewEffects =
            objectsEffectsData.value?.toMutableSet() ?: mutableSetOf<ObjectEffect>()
        objectsEffectsData.value?.filter {
            it.isCaptionEffect()
        }?.forEach {
            // Every caption effect receives the same coordinates.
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
        return this.map { serializedParams ->
            val sourceUri = serializedParams.sourceUri
            // The equalizer is matched by its filter graph; with no match the music effect has no
            // equalizer.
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
}
