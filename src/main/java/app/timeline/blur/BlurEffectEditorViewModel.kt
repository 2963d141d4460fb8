/*
 * Drives the editor for blur regions placed over a video, on top of the shared object-effect
 * timeline base. After initPlayer, it reads text, sticker and blur effects back from the session
 * file on the IO dispatcher. On the main dispatcher it then keeps them as the saved baseline,
 * selects one blur and registers every blur in the effects repository as a timed render effect.
 * Adding, moving or retiming a blur updates both the in-memory effect list and the repository
 * entry keyed by the effect's UUID, and redraws or reloads its mask. The timelineIndex field acts
 * as the shared track count, growing when no free track exists and shrinking when empty edge
 * tracks are trimmed, while saveEffects and discardChanges compare the current list with
 * savedEffects.
 */
package app.timeline.blur

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.ParcelUuid
import android.util.Size
import android.view.SurfaceHolder
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.actions.ActionsProvider
import buttonactions.ButtonItem
import app.state.PlaybackBlockReason
import app.resource.DimensionResources
import app.resource.ObjectEffectTimelineBase
import app.resource.StringResources
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.blur.MaskReloader
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.BlurEffect.ShapeType
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.ext.createBlurMaskBitmap
import com.fenriro.sdk.veui.ext.drawBlurMask
import java.util.UUID
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import objecteditor2.ObjectEditorConfig

/**
 * Most constructor parameters are only forwarded to the base class; objectEditorConfig supplies
 * the durations, track counts and vibration length used below.
 */
@Suppress("LongParameterList")
class BlurEffectEditorViewModel(
    context: Context,
    videoPlayerProvider: VideoPlayerProvider,
    maskRenderFactory: IMaskRendererFactory,
    effectsRepository: EffectsRepository,
    mediaSizeResolver: MediaSizeResolver,
    vibrationManager: VibrationManager,
    timelineDurationFormatter: DurationFormatter,
    sessionHelper: EditorSessionHelper,
    mediaResolutionProvider: MediaResolutionProvider,
    playerScaleType: PlayerScaleType,
    aspectRatioProvider: AspectRatioProvider,
    thumbAspectProvider: ThumbAspectProvider,
    val objectEditorConfig: ObjectEditorConfig,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    private val actionsProvider: ActionsProvider,
    thumbCollectorsCache: ThumbCollectorsCache
) : ObjectEffectTimelineBase(
    context,
    videoPlayerProvider, maskRenderFactory,
    effectsRepository,
    sessionHelper, mediaSizeResolver, vibrationManager, timelineDurationFormatter,
    mediaResolutionProvider, playerScaleType, aspectRatioProvider, thumbAspectProvider,
    thumbCollectorsCache
) {
    var objectEffectAreaSize: Size = Size(0, 0)

    /**
     * The default effect length, capped by the video length; a duration of 0 is treated as
     * unknown, so the default is used uncapped. Example: a 3000 ms video with a 5000 ms default
     * gives 3000.
     */
    private val maxDurationMs: Long
        get() = if (getVideoDurationMs() != 0L) min(getVideoDurationMs(), objectEditorConfig.objectEffectDefaultDuration)
        else objectEditorConfig.objectEffectDefaultDuration

    val minDurationMs: Long
        get() = objectEditorConfig.objectEffectMinDurationMs

    private val durationHelper = DurationHelper()
    private val matrix = Matrix()
    /**
     * Despite its name, this holds the number of tracks, read through maxTrackCount; it starts at
     * the configured initial count and is changed by findTrackIndex, getExcessLines,
     * duplicateBlurEffects and restoreEffects.
     */
    private var timelineIndex = objectEditorConfig.objectInitialTimelineCount
    /**
     * Baseline list set by restoreEffects; canDeleteEffect, containsChanges, saveEffects and
     * discardChanges all measure the current list against it.
     */
    private var savedEffects: List<ObjectEffect> = emptyList()
    /**
     * The constructor's context is not a property, so it is kept here for the resource lookups in
     * createBlurEffect.
     */
    private val context3: Context = context

    private val _closeEvent = MutableLiveData<Event<Boolean>>()
    val closeEvent: LiveData<Event<Boolean>> get() = _closeEvent
    val editorLimit: Int get() = objectEditorConfig.objectMaxVisibleTimelineCount
    override fun getThumbsTag(): String = VIEW_MODEL_NAME

    var selectedUuid: ParcelUuid? = null
    private val maxTrackCount: Int get() = timelineIndex

    override fun getTrackCount(): Int = maxTrackCount

    /**
     * Effects that were restored from the session, matched by list equality, cannot be deleted in
     * this editor.
     */
    override fun canDeleteEffect(effect: ObjectEffect): Boolean {
        return !savedEffects.contains(effect)
    }

    /**
     * Only caption effects react here; any other effect type is ignored.
     */
    fun updateCoordinates(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
        when {
            effect.isCaptionEffect -> applyCaptionCoordinates(
                effect.coordinatesParams,
                coordinatesParams
            )
        }
    }

    /**
     * Blur effects first get their repository entry retimed, then every effect goes through the
     * base update.
     */
    override fun updateEffect(effect: ObjectEffect): Boolean {
        if (effect is ObjectEffect.BlurEffect) updateInRepository(effect)
        return super.updateEffect(effect)
    }

    /**
     * The base player setup runs first, and durationHelper gets the ranges before restoreEffects
     * needs them to turn positions into time bundles.
     */
    override fun initPlayer(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        super.initPlayer(surfaceHolder, videoRanges)
        durationHelper.setVideoRanges(videoRanges)

        // Restoring runs asynchronously, so effects appear only after this method has already
        // returned.
        viewModelScope.launch(EmptyCoroutineContext) {
            restoreEffects()
        }
    }

    fun updateEffectPosition(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams
    ) {
        // Caption effects are positioned through updateCoordinates instead.
        if (effect.isCaptionEffect) return

        // Text, sticker and blur effects are copied with the new coordinates and a fresh creation
        // timestamp; a blur also has its mask redrawn, and any other type leaves the method
        // without an update.
        val newEffect = when (effect) {
            is ObjectEffect.TextEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            )
            is ObjectEffect.StickerEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            )
            is ObjectEffect.BlurEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            ).also(::updateMaskBitmap)
            else -> return
        }
        // For a blur this also retimes the repository entry and asks its drawable to reload the
        // mask.
        updateEffect(newEffect)
    }

    override fun removeSelectedEffect() {
        // With nothing selected there is nothing to remove.
        val effect = getSelectedEffect() ?: return
        // The render entry is dropped by UUID before the base class removes the effect from the
        // list.
        getEffectsRepository().removeEffect(effect.uuid.uuid)
        super.removeSelectedEffect()
    }

    override fun clearSelection() {
        super.clearSelection()
        val effects = getCurrentBlurEffects()
        effects.forEach { it.selected = false }
        // Non-blur effects keep their order and every blur is appended after them, so blurs move
        // to the end of the list.
        setEffectListInternal((getEffects() - effects).toMutableList() + effects)
    }

    fun containsChanges(): Boolean {
        val effects = getEffects()
        return when {
            // A differing count already means a change, and the pairwise check is skipped.
            effects.size != savedEffects.size -> true
            // Effects are compared by identity, so any replaced instance counts as a change
            else -> effects.asSequence().zip(savedEffects.asSequence()).any { (a, b) -> a !== b }
        }
    }

    override fun findTrackIndex(
        currentEffects: List<ObjectEffect>,
        startPositionMs: Long, minDurationMs: Long
    ): Int {
        // The base class returns null when no existing track is free for this start and duration.
        val trackIndex = super.findTrackIndex(currentEffects, startPositionMs, minDurationMs)
        return if (trackIndex == null) {
            // A new track is added and its index returned. Example: with 3 tracks, the count
            // becomes 4 and index 3 is returned.
            timelineIndex++; maxTrackCount - 1
        } else {
            trackIndex
        }
    }

    /**
     * Moves each text, sticker or blur effect up by topOffset tracks, e.g. index 2 with offset 1
     * becomes 1; effects of any other type are dropped from the result.
     */
    override fun applyTopOffset(topOffset: Int, effects: List<ObjectEffect>): List<ObjectEffect> {
        return effects.mapNotNull { effect ->
            val index = effect.timelineIndex
            return@mapNotNull when (effect) {
                is ObjectEffect.TextEffect -> effect.copy(timelineIndex = index - topOffset)
                is ObjectEffect.StickerEffect -> effect.copy(timelineIndex = index - topOffset)
                is ObjectEffect.BlurEffect -> effect.copy(timelineIndex = index - topOffset)
                else -> null
            }
        }
    }

    // Counts the empty tracks above the topmost and below the bottommost used track
    override fun getExcessLines(effects: List<ObjectEffect>, withNewTimeline: Boolean): ExcessLines {
        // Trimming only happens once the track count exceeds the configured initial count;
        // otherwise both offsets are zero.
        val offset = if (maxTrackCount > objectEditorConfig.objectInitialTimelineCount) {
            val indices = effects.map { it.timelineIndex }

            val topIndex = indices.minOrNull()
            val topOffset = when (withNewTimeline) {
                // When a new timeline is being added, one empty track above the topmost used track
                // is kept.
                true -> (topIndex ?: 0) - 1
                false -> topIndex ?: 0
            }
            // With no effects, the bottom used track is taken as the last initial track.
            val bottomOffset = indices.maxOrNull() ?: (objectEditorConfig.objectInitialTimelineCount - 1)

            // Example: 5 tracks, used indices 1 and 2, withNewTimeline false: top offset 1 and
            // bottom offset 5 - (2 + 1) = 2.
            ExcessLines(
                max(topOffset, 0),
                maxTrackCount - (bottomOffset + 1)
            )
        } else {
            ExcessLines(0, 0)
        }
        // The track count shrinks by the total trimmed, so getTrackCount and findTrackIndex see
        // the reduced count afterwards.
        timelineIndex -= offset.total
        return offset
    }

    fun saveEffects() {
        // Blocks the calling thread until old effect files are deleted and the JSON is written.
        runBlocking {
            // Baseline effects no longer in the current list, compared by equality, have their
            // files deleted.
            val old = savedEffects - getEffects()
            old.forEach(::deleteEffectFile)
            serializeEffects(getEffects())
        }
    }

    /**
     * Marks the blur whose UUID matches as selected, deselects every other blur, and then moves
     * the blurs to the end of the list as clearSelection does.
     */
    override fun applyEffect(effect: ObjectEffect) {
        val effects = getCurrentBlurEffects()
        val updatedEffects = effects.map {
            if (it.uuid == effect.uuid) {
                it.apply {
                    selected = true
                    if (selected) selectEffect(this)
                }
            } else {
                it.apply { selected = false }
            }
        }
        setEffectListInternal((getEffects() - effects).toMutableList() + updatedEffects)
    }

    /**
     * Editing is blocked when the time left after the playhead is shorter than the minimum effect
     * length. Example: a 10000 ms video, playhead at 9800 and a 500 ms minimum leave 200 ms, so
     * ObjectEffectMinDuration is returned.
     */
    override fun getCurrentEditState(): PlaybackBlockReason? =
        when {
            (getVideoDurationMs() - (getPositionLiveData().value ?: 0)) < objectEditorConfig.objectEffectMinDurationMs ->
                PlaybackBlockReason.ObjectEffectMinDuration
            else -> null
        }

    /**
     * Short haptic feedback of the configured length when a timeline gesture begins.
     */
    fun onTimelineActionStarted() {
        makeOneShotVibration(objectEditorConfig.objectEditorVibrateActionDurationMs)
    }

    /**
     * Every provided action is shown as an enabled button.
     */
    fun actionItems() = actionsProvider.provide().map { ButtonItem(it, enabled = true) }

    /**
     * The thumbnails of every clip, joined in the clips' playing order.
     */
    fun getThumbs(): Flow<List<Bitmap>> =
        thumbsState.map { thumbs -> videoRanges.flatMap { thumbs[it.mediaId].orEmpty() } }

    fun emitCloseEvent() {
        // Event wraps the value so observers can tell a fresh close request from one already
        // handled.
        _closeEvent.value = Event(true)
    }

    fun duplicateBlurEffects(replaceTimeline: Boolean) {
        // A track is always added, even when existing blurs keep their tracks.
        timelineIndex++
        if (replaceTimeline) {
            val effects = getCurrentBlurEffects()
            // Every blur moves down one track, freeing track 0; e.g. blurs on 0 and 1 move to 1
            // and 2.
            val newEffects = effects.map { it.copy(timelineIndex = it.timelineIndex + 1) }
            setEffectListInternal(getEffects() - effects + newEffects, withNewTimeline = true)
        }
    }

    /**
     * Builds the render rectangle from the effect's coordinates with the shared matrix. Removing
     * before adding replaces any existing repository entry with the same UUID, and the start and
     * duration are truncated to Int milliseconds.
     */
    private fun applyBlurEffect(effect: ObjectEffect.BlurEffect) {
        val effectRectParams = RectParams().apply {
            val params = effect.coordinatesParams
            setCoordinates(
                params.x,
                params.y,
                params.width,
                params.height,
                params.scale,
                params.rotation,
                matrix
            )
        }
        getEffectsRepository().removeEffect(effect.uuid.uuid)
        getEffectsRepository().addEffect(
            createVisualTypedEffect(
                VideoEffectsHelper.createBlurEffect(
                    effect.uuid.uuid,
                    effect.maskBitmap, effectRectParams, effect.squareSize
                ), effect.startOnTimelineMs.toInt(),
                effect.effectDurationMs.toInt()
            )
        )
    }

    /**
     * Creates a new blur at the playhead, centred in the preferred video size, with the default
     * mask size and the default duration. It lands on the first free track, which may add a track.
     */
    private fun createBlurEffect(type: ShapeType): ObjectEffect.BlurEffect {
        val position: Long = (getPositionLiveData().value ?: 0).toLong()
        val (x, y) = context3.resources.getDimensionPixelSize(DimensionResources.blurMaskSize).let { size ->
            size to size
        }

        val newEffects = getCurrentBlurEffects()
        // This local shadows the track-count field; findTrackIndex may still increase the field.
        val timelineIndex = findTrackIndex(newEffects, position, maxDurationMs)
        // Titles are numbered one past the highest titleIndex among current blurs, e.g. existing 1
        // and 3 give 4, or 1 when there are none.
        val countTrackIndex = newEffects.maxOfOrNull { it.titleIndex }?.plus(1) ?: 1
        val newTitle = context3.getString(StringResources.effectTitle, countTrackIndex)
        val initialSquare = context3.resources.getDimensionPixelSize(DimensionResources.blurEffectSize)

        val coordinates = getCenterEffectCoordinatesParams(
            width = x,
            height = y,
            videoSize = getPreferredVideoSize()
        )
        val bitmap = createBlurMaskBitmap(
            getPreferredVideoSize().width,
            getPreferredVideoSize().height,
            coordinates, type
        )
        return ObjectEffect.BlurEffect(
            uuid = ParcelUuid(UUID.randomUUID()),
            startOnTimelineMs = position,
            effectDurationMs = maxDurationMs,
            timelineIndex = timelineIndex,
            coordinatesParams = coordinates,
            creationTimestampMs = System.currentTimeMillis(),
            selected = true,
            title = newTitle,
            titleIndex = countTrackIndex,
            type = type,
            maskBitmap = bitmap,
            squareSize = initialSquare
        )
    }

    private suspend fun serializeEffects(effects: List<ObjectEffect>) {
        // File access is moved onto the IO dispatcher, so callers may run on the main thread.
        withContext(CoroutineDispatcherProvider.IO) {
            val sessionFile = getEditorSessionHelper().sessionParamsFile
            val newParams = SessionJsonSerializerHelper.prepareObjectEffectsForSerialization(
                effects,
                getEditorSessionHelper()
            )
            SessionJsonSerializer.serializeObjectEffects(sessionFile, newParams)
        }
    }

    /**
     * Converts total-timeline milliseconds into time bundles through durationHelper, which depends
     * on the ranges set in initPlayer; the end is start plus duration.
     */
    private fun createVisualTypedEffect(drawable: VisualEffectDrawable, startMs: Int, durationMs: Int): VisualTimedEffect {
        val startTime = durationHelper.getTimeBundleFromTotalPosition(startMs)
        val endTime = durationHelper.getTimeBundleFromTotalPosition(startMs + durationMs)
        return VisualTimedEffect(drawable, startTime, startMs, endTime, startMs + durationMs)
    }

    private fun getCurrentBlurEffects(): List<ObjectEffect.BlurEffect> {
        return getEffects().filterIsInstance<ObjectEffect.BlurEffect>()
    }

    private suspend fun restoreEffects() {
        withContext(CoroutineDispatcherProvider.IO) {
            // Entries of any unlisted type become null and are dropped.
            val effects = SessionJsonSerializer.deserializeTypedEffects(getEditorSessionHelper().sessionParamsFile).mapNotNull {
                when (it) {
                    is SerializableObjectEffectParams.Text -> {
                        // The text image is loaded back from its stored URI.
                        val item = getEditorSessionHelper().getTextBitmap(it.bitmapUri)
                        ObjectEffect.TextEffect(
                            it.uuid,
                            it.startOnTimelineMs,
                            it.effectDurationMs,
                            it.timelineIndex,
                            it.coordinatesParams,
                            it.creationTimestampMs, it.appearanceParams, item
                        )
                    }
                    is SerializableObjectEffectParams.Sticker -> {
                        ObjectEffect.StickerEffect(
                            it.uuid,
                            it.startOnTimelineMs,
                            it.effectDurationMs,
                            it.timelineIndex,
                            it.coordinatesParams, it.creationTimestampMs, it.uri, it.isHiRes,
                            it.title, it.hiResUrl
                        )
                    }
                    is SerializableObjectEffectParams.Blur -> {
                        // A blur whose stored type is neither circle nor square is dropped
                        // entirely.
                        val shapeType = when {
                            ShapeType.isCircle(it.type) -> ShapeType.Circle
                            ShapeType.isSquare(it.type) -> ShapeType.Square
                            else -> null
                        } ?: return@mapNotNull null
                        // Restored blurs start deselected, and their mask bitmaps are rebuilt at
                        // the preferred video size from the stored coordinates.
                        ObjectEffect.BlurEffect(
                            uuid = it.uuid,
                            startOnTimelineMs = it.startOnTimelineMs,
                            effectDurationMs = it.effectDurationMs,
                            timelineIndex = it.timelineIndex,
                            coordinatesParams = it.coordinatesParams,
                            creationTimestampMs = it.creationTimestampMs,
                            selected = false,
                            title = it.title,
                            titleIndex = it.titleIndex,
                            squareSize = it.squareSize,
                            type = shapeType,
                            maskBitmap = createBlurMaskBitmap(
                                getPreferredVideoSize().width,
                                getPreferredVideoSize().height,
                                it.coordinatesParams, shapeType
                            )
                        )
                    }
                    else -> null
                }
            }

            val blurs = effects.filterIsInstance<ObjectEffect.BlurEffect>()
            // The highest track used by any blur, or -1 when there are none.
            val maxTrackIndex = blurs.maxByOrNull { it.timelineIndex }?.timelineIndex ?: -1
            // The track count is at least the initial count. Example: initial 3 and highest index
            // 4 give 5 tracks.
            timelineIndex = max(objectEditorConfig.objectInitialTimelineCount, maxTrackIndex + 1)
            // The baseline, selection and effect list are changed on the main dispatcher.
            withContext(CoroutineDispatcherProvider.main) {
                savedEffects = effects

                blurs.takeIf { it.isNotEmpty() }?.run {
                    // The blur matching selectedUuid is preferred; otherwise the last restored
                    // blur is selected.
                    val effect = firstOrNull { it.uuid == selectedUuid } ?: last()
                    selectEffect(effect)
                    effect.selected = true
                }

                setEffectListInternal(effects)

                // Each blur is registered with the repository only after the list is set.
                for (effect in getCurrentBlurEffects()) {
                    applyBlurEffect(effect)
                }
            }
        }
    }

    private fun updateInRepository(effect: ObjectEffect.BlurEffect) {
        // Nothing happens when the effect has no repository entry or its drawable cannot reload
        // its mask.
        val typedEffect = getEffectsRepository().findEffect(effect.uuid.uuid) ?: return
        val weakDrawable = typedEffect.drawable as? MaskReloader ?: return
        val startMs = effect.startOnTimelineMs.toInt()
        val endMs = startMs + effect.effectDurationMs.toInt()
        val startTime = durationHelper.getTimeBundleFromTotalPosition(startMs)
        val endTime = durationHelper.getTimeBundleFromTotalPosition(endMs)
        typedEffect.setStart(startTime, startMs)
        typedEffect.setEnd(endTime, endMs)
        getEffectsRepository().updateEffect(typedEffect)
        // The mask was redrawn in place, so the drawable is told to reload it.
        weakDrawable.requestMaskReload()
    }

    private fun updateMaskBitmap(effect: ObjectEffect.BlurEffect) {
        // Draws onto the effect's existing bitmap rather than allocating a new one.
        effect.maskBitmap.drawBlurMask(effect.coordinatesParams, effect.type)
    }

    /**
     * The effect is built, registered for rendering, appended to the list, and then selected,
     * which deselects the other blurs.
     */
    fun addBlurEffect(shapeType: ShapeType) {
        val newEffect = createBlurEffect(shapeType)
        applyBlurEffect(newEffect)
        setEffectListInternal(getEffects() + newEffect)
        applyEffect(newEffect)
    }

    fun discardChanges() {
        // Blocks until the file deletions and repository changes are done.
        runBlocking {
            val newEffects = getEffects()
            // Effects not equal to any baseline entry count as added, and their files are deleted.
            val addedEffects = newEffects - savedEffects
            addedEffects.forEach(::deleteEffectFile)
            addedEffects.filterIsInstance<ObjectEffect.BlurEffect>()
                .filter { added -> savedEffects.none { it.uuid == added.uuid } }
                .forEach { getEffectsRepository().removeEffect(it.uuid.uuid) }

            // Each baseline effect goes back through updateEffect, which restores the repository
            // timing of baseline blurs.
            savedEffects.forEach { updateEffect(it) }
        }
    }

    companion object {
        @VisibleForTesting
        internal const val VIEW_MODEL_NAME = "BlurEditorViewModel"
    }
}
