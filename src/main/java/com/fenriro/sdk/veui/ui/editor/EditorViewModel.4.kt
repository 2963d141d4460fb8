package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.EffectProvider
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.BlurEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ext.createBlurMaskBitmap
import com.fenriro.sdk.veui.ext.deepCopy
import com.fenriro.sdk.veui.ext.findEffectByUuid
import com.fenriro.sdk.veui.ext.replace
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.EffectsData
import java.util.Stack
import java.util.UUID
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class EditorViewModel : EditorBaseViewModel(), VideoThumbsMessageConsumer {
    companion object {
        private const val TAG = "EditorViewModel"
    }

    // Injected dependencies
    private lateinit var context: Context
    private lateinit var sessionHelper: EditorSessionHelper
    private lateinit var editorEffects: EditorEffects
    private lateinit var effectsRepository: EffectsRepository
    private lateinit var arEffectHandler: EditorAREffectHandler
    private var supportsCaptionsProcessing = false
    private var isPipApplied = false

    private val effectsData = MutableLiveData<EffectsData>()
    private val effectHistoryData = MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>()

    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>()

    private lateinit var aspectRatioProvider: AspectRatioProvider

    private lateinit var durationFormatter: DurationFormatter

    private lateinit var visualEffectsAsyncDelegate: Lazy<Deferred<List<Effect>>>

    private lateinit var timeEffectsAsyncDelegate: Lazy<Deferred<List<Effect>>>

    private var actionEffectsHelper: ActionEffectsHelper? = null

    private lateinit var visualEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>
    private lateinit var maskEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>
    private lateinit var timeEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>

    private lateinit var durationHelper: DurationHelper

    private var draftWaitSavingJob: Job? = null

    internal fun convertToVisualTimedEffect(
        effectInfo: SerializableTimedEffectParams
    ): VisualTimedEffect? {
        // Providers are matched by the simple class name of a freshly provided drawable. Null is
        // returned for an unknown type, no matching provider, or a drawable that is not a
        // VisualEffectDrawable.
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

    private fun createSpeedTypedEffect(
        drawable: SpeedEffectDrawable,
        startMs: Int,
        durationMs: Int
    ): SpeedTimedEffect {
        val startPosition = durationHelper.getTimeBundleFromTotalPosition(startMs)
        // The end is start plus duration on the total timeline. For example, startMs 1000 with
        // durationMs 500 ends at 1500.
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

    private fun createVisualTypedEffect(
        drawable: VisualEffectDrawable,
        startMs: Int,
        durationMs: Int
    ): VisualTimedEffect {
        val startPosition = durationHelper.getTimeBundleFromTotalPosition(startMs)
        // Same arithmetic as the speed effect: the end bundle is resolved from startMs +
        // durationMs.
        val endPosition = durationHelper.getTimeBundleFromTotalPosition(startMs + durationMs)

        return VisualTimedEffect(
            drawable,
            startPosition,
            startMs,
            endPosition,
            startMs + durationMs
        )
    }

    private fun deleteEffectFile(effect: TimedEffect<*>) {
        val uuid = effect.uuid.toString()
        // The effect's file is the one whose base name equals its uuid. A null listing or no match
        // deletes nothing, and only the first match is removed.
        sessionHelper.moviesStorage
            .listFiles()
            ?.find { it.nameWithoutExtension == uuid }
            ?.let { file ->
                file.delete()
            }
    }

    private fun destroyCaptions() {
        // The coroutine is launched only when caption processing is supported.
        if (supportsCaptionsProcessing) {
            viewModelScope.launch(EmptyCoroutineContext) {
                destroyCaptionsCoroutine()
            }
        }
    }

    private fun findEffectToRestore(uuid: UUID?, callback: (TypedTimedEffect<*>) -> Unit) {
        // Does nothing until loadPreviousEffects has created a helper.
        val current = actionEffectsHelper?.currentEffects ?: return
        current.findEffectByUuid(uuid)?.let { callback(it) }
    }

    internal val appliedMusicEffects: List<MusicEffect> get() = effectsRepository.getMusicEffects()

    private val aspectRatio: AspectRatio
        get() = sessionHelper.aspectSettings?.aspectRatio ?: aspectRatioProvider.provide()

    internal suspend fun getBlurMaskBitmap(effect: SerializableObjectEffectParams.Blur): Bitmap? {
        // Reading the mask bitmap can touch storage, so it runs on the IO dispatcher.
        return withContext(CoroutineDispatcherProvider.IO) {
            try {
                sessionHelper.getBlurMaskBitmap(effect.bitmapUri)
            } catch (ex: Exception) {
                Log.w(TAG, ex)
                // When the stored mask cannot be read, a mask is redrawn at preferredVideoSize for
                // circle and square shapes only. Any other shape yields null.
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

    internal val canShowCaptions: Boolean
        get() {
            // Captions require both the license feature and no picture-in-picture applied.
            return FenriroLicenseManager.license.supportsClosedCaptions && !isPipApplied
        }

    private val currentBlurEffects: List<BlurEffect>
        get() {
            return currentObjectEffects.filterIsInstance<BlurEffect>()
        }

    /**
     * The ids 1001, 2001 and 2002 map to the mask, visual and time lists. Any other id gets a new
     * empty stack that nothing else holds.
     */
    private fun getCurrentEffectsByType(effectTypeId: Int): Stack<TypedTimedEffect<*>> {
        return when (effectTypeId) {
            1001 -> effectsRepository.maskEffects()
            2001 -> effectsRepository.visualEffects()
            2002 -> effectsRepository.timeEffects()
            else -> Stack()
        }
    }

    private val currentObjectEffects: Collection<ObjectEffect>
        get() {
            return objectsEffectsData.value ?: emptyList()
        }

    // Effect types: 1 visual, 3 time, 8 transition, 4 AR mask
    private fun getEffectProvider(effectInfo: SerializableTimedEffectParams): EffectProvider<EffectDrawable>? {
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

            4 -> {
                // AR masks are matched by comparing the mask URI string with additionalInfo. This
                // gives null while arMasksData holds no value yet.
                arEffectHandler.arMasksData.value?.find {
                    it.effectUri.toString() == effectInfo.additionalInfo
                }?.let {
                    maskEffectProvider(it)
                }
            }

            else -> null
        }
    }

    private fun getEffectsHistory(effectTypeId: Int): Stack<ArrayList<TimeLineEntryPosition>> {
        // Uses the same ids as getCurrentEffectsByType. An unknown id returns a new empty stack
        // instead of a copy.
        val historyStack = when (effectTypeId) {
            1001 -> maskEffectsHistoryStack
            2001 -> visualEffectsHistoryStack
            2002 -> timeEffectsHistoryStack
            else -> return Stack()
        }
        // A deep copy is published so that observers of effectHistoryData cannot change the live
        // history stack.
        return historyStack.deepCopy()
    }

    private fun getEffectsHistoryStack(type: Int): Stack<ArrayList<TimeLineEntryPosition>>? {
        return when (type) {
            1 -> visualEffectsHistoryStack
            // Transitions keep no history. Each call returns a new empty stack, so anything pushed
            // onto it is lost.
            8 -> Stack()
            3 -> timeEffectsHistoryStack
            4 -> maskEffectsHistoryStack
            else -> null
        }
    }

    internal val timeEffectsAsync: Deferred<List<Effect>> get() = timeEffectsAsyncDelegate.value

    private val totalDurationFormatted: String
        get() {
            val timeFormat =
                context.getString(com.fenriro.sdk.core.ui.R.string.track_cut_duration_format)

            return String.format(
                timeFormat,
                durationFormatter.format(
                    durationHelper.totalDuration
                )
            )
        }

    internal val visualEffectsAsync: Deferred<List<Effect>> get() = visualEffectsAsyncDelegate.value

    internal fun handleLoadHiResStickerResult(
        uuid: ParcelUuid,
    ) {
        // A copy is edited and then assigned, so observers receive a new set instance. If the uuid
        // does not belong to a sticker, nothing is published.
        val effects = objectsEffectsData.value?.toMutableSet()
            ?: mutableSetOf()
        val objectEffect = (findObjectEffectByUuid(uuid) as? ObjectEffect.StickerEffect)
            ?: return
        effects.replace(
            objectEffect.copy(
                isLoaded = true
            )
        )
        objectsEffectsData.value = effects
    }

    private fun hasEnoughSpaceForExport(videoRangeList: VideoRangeList): Boolean {
        // Sums the playback duration of every range and takes the highest speed. maxOf throws
        // NoSuchElementException on an empty list, so data must contain at least one range.
        val mergeDurationNS =
            videoRangeList.data.sumOf { it.providePlaybackDurationMs() }

        val maxSpeed =
            videoRangeList.data.maxOf { it.speed }

        return sessionHelper.hasEnoughSpace(
            mergeDurationNS,
            maxSpeed
        )
    }

    private inline fun EffectDrawable.ifMask(callback: (MaskDrawable) -> Unit) {
        if (this is MaskDrawable) {
            callback(this)
        }
    }

    private fun launchDraftSavingNotifyJob() {
        // Cancelling the previous job means only the latest draft-saving notification keeps
        // running.
        draftWaitSavingJob?.cancel()
        draftWaitSavingJob = viewModelScope.launch(EmptyCoroutineContext) {
            launchDraftSavingNotifyJobCoroutine()
        }
    }

    private fun loadEffects(i: Int) {
        // The list is cleared before the async load so the UI does not keep showing the previous
        // type's effects.
        effectsData.value = EffectsData(emptyList(), false)
        viewModelScope.launch(EmptyCoroutineContext) {
            loadEffectsCoroutine(i)
        }
    }

    private fun loadHiResGif(uuid: ParcelUuid, uri: Uri, uriPath: String?) {
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            loadHiResGifCoroutine(uri, uriPath, uuid)
        }
    }

    private fun loadPreviousEffects(typeId: Int, index: Int) {
        // The helper must be replaced before loading, because findEffectToRestore reads its
        // currentEffects.
        actionEffectsHelper = ActionEffectsHelper(getCurrentEffectsByType(typeId), index)
        loadEffects(typeId)
        effectHistoryData.value = getEffectsHistory(typeId)
    }
}
