/*
 * Base view model for timeline editing screens. It owns one video player, a list of timed effects
 * with an optional selection, thumbnail collection, and the rules for placing effects on tracks.
 * initPlayer takes a player from the provider, sets it up and registers a callback; the callback
 * then feeds position, range durations and viewport back into LiveData. A position observer keeps
 * the position within the video duration, and seeks from the UI pass through a one-slot channel
 * that throttles them. Player calls are no-ops until initPlayer runs and after releasePlayer,
 * which hands the instance back; subclasses supply the edit state, track count, thumbs tag and
 * effect rules.
 */
package app.resource

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelUuid
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import app.state.PlaybackBlockReason
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import java.util.SortedSet
import kotlin.math.abs
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Generic over the effect type, so effect lists, selection and track lookups stay typed for each
 * subclass; it also receives thumbnail results as a VideoThumbsMessageConsumer.
 */
abstract class TimelineBaseViewModel<T : TimedEffect> constructor(
    private val context: Context,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val maskRenderFactory: IMaskRendererFactory,
    private val effectsRepository: EffectsRepository,
    private val sessionHelper: EditorSessionHelper,
    private val mediaSizeResolver: MediaSizeResolver,
    private val vibrationManager: VibrationManager,
    private val timelineDurationFormatter: DurationFormatter,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val playerScaleType: PlayerScaleType,
    private val aspectRatioProvider: AspectRatioProvider,
    private val thumbAspectProvider: ThumbAspectProvider,
    private val thumbCollectorsCache: ThumbCollectorsCache
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    /**
     * Set in initPlayer and cleared in releasePlayer; every use goes through a safe call, so calls
     * made without a player do nothing.
     */
    private var player: VideoPlayer? = null
    private var thumbCollectorHandler: ThumbCollectorHandler? = null
    /**
     * Taken from the thumbnail metadata, not from the player, so it stays 0 until the first
     * metadata arrives.
     */
    private var videoDurationMs: Long = 0

    /**
     * Written by the player callback and read by isNearPosition and onPositionChanged, so writes
     * must be visible across threads.
     */
    @Volatile
    private var rangesDurationMs: Long = 0
    private val positionLiveData: MutableLiveData<Int> = MutableLiveData<Int>()
    private val thumbsMetaData = MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta?>()
    protected var videoRanges: List<VideoRecordRange> = ArrayList()
    private val screenViewportData = MutableLiveData<GlViewport>()

    /**
     * Routes collector messages back to handleThumbnails and handleVideoThumbsMeta on this object.
     */
    private val thumbsMessageHandler = VideoThumbsMessageHandler(this)
    /**
     * Replay of one lets a late collector get the latest thumbnails at once, and DROP_OLDEST means
     * tryEmit never fails.
     */
    private val thumbsFlow = MutableSharedFlow<Map<ParcelUuid, List<Bitmap>>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val thumbsState: SharedFlow<Map<ParcelUuid, List<Bitmap>>> = thumbsFlow.asSharedFlow()
    private val playState = MutableLiveData(false)
    protected val effectsMutable = MutableLiveData<List<T>>(emptyList())
    private val selectedEffectData = MutableLiveData<T?>(null)
    protected val eventsMutable: MutableLiveData<Event<PlaybackBlockReason>> =
        MutableLiveData<Event<PlaybackBlockReason>>()
    /**
     * True only while getCurrentEditState returns null.
     */
    private val playEnabledState = MutableStateFlow(true)
    /**
     * Capacity one: a second request waits in its sending coroutine until the collector takes the
     * first.
     */
    private val seekRequests = Channel<Int>(1)
    /**
     * Kept in a field so the same instance can be removed in onCleared.
     */
    private val positionObserver = Observer<Int?> { position -> onPositionChanged(position) }
    private val playerCallback: VideoPlayer.Callback = object : VideoPlayer.Callback {
        override fun onPlayStateChanged(state: PlayerState) {
            // A finished clip resets the play state so the UI shows paused without an explicit
            // pause call.
            if (state == PlayerState.FINISHED) {
                setPlayState(false)
            }
            updatePlayEnabled()
        }

        override fun onVideoPositionChanged(position: Int) {
            // postValue can be called from any thread.
            getPositionLiveData().postValue(position)
        }

        override fun onRangeDurationsMsUpdated(durationsMs: List<LongRange>) {
            // Only the length of each range counts, e.g. ranges 0..3000 and 2000..6000 give 3000 +
            // 4000 = 7000.
            rangesDurationMs = durationsMs.sumOf { it.last - it.first }
        }

        override fun onVideoPlaybackError(error: PlaybackError) {
            Log.w(TAG, "Playback error: $error")
        }

        override fun onViewportChanged(viewport: GlViewport) {
            screenViewportData.postValue(viewport)
        }
    }
    /**
     * One stored lambda, so removeEffectsCallback can unregister the same instance that was added.
     */
    private val effectsCallback: (Effects) -> Unit =
        { effects -> player?.setEffects(effects) }
    private var lastSeekMs = -1

    init {
        // Runs until the scope is cancelled; refreshState runs for every request, including ones
        // that are skipped.
        viewModelScope.launch {
            seekRequests.receiveAsFlow()
                .flowOn(Dispatchers.Default)
                .collect { ms: Int ->
                    refreshState()
                    // Seeks closer than 33 ms to the last one are skipped
                    if (abs(ms - lastSeekMs) >= 33) {
                        // With lastSeekMs at 1000, a request for 1020 is dropped and 1040 seeks;
                        // position is posted only for seeks that go through.
                        player?.seekTo(ms)
                        lastSeekMs = ms
                        positionLiveData.postValue(ms)
                    }
                }
        }
        // observeForever has no lifecycle owner, so the observer must be removed in onCleared.
        positionLiveData.observeForever(positionObserver)
    }

    /**
     * A non-null reason disables play and is sent as an event by ensureNoEffectSelected.
     */
    abstract fun getCurrentEditState(): PlaybackBlockReason?

    private fun getAspectRatio(): AspectRatio =
        sessionHelper.aspectSettings?.aspectRatio ?: aspectRatioProvider.provide()

    /**
     * True within 100 ms of the end of the ranges, e.g. ranges totalling 7000 and position 6920
     * give 80, so play restarts from 0.
     */
    private fun isNearPosition(): Boolean {
        val position = positionLiveData.value ?: 0
        return abs(rangesDurationMs - position) <= 100
    }

    fun getEffectsData(): LiveData<List<T>> {
        return effectsMutable
    }

    fun getEventsData(): LiveData<Event<PlaybackBlockReason>> = eventsMutable

    /**
     * Empty when the LiveData has no value.
     */
    fun getEffects(): List<T> {
        return getEffectsData().value ?: emptyList()
    }

    /**
     * Example: ExcessLines(1, 0) has total 1, so the list goes through applyTopOffset(1, effects).
     * The value is set directly, so this must run on the main thread.
     */
    protected fun setEffectListInternal(effects: List<T>, withNewTimeline: Boolean = false) {
        val excessLines = getExcessLines(effects, withNewTimeline)
        effectsMutable.value = if (excessLines.total > 0) {
            applyTopOffset(excessLines.top, effects)
        } else {
            effects
        }
        refreshState()
        notifyEffectsChanged()
    }

    protected abstract fun applyTopOffset(topOffset: Int, effects: List<T>): List<T>

    /**
     * The default reports no excess, so applyTopOffset is only used when a subclass overrides
     * this.
     */
    protected open fun getExcessLines(effects: List<T>, withNewTimeline: Boolean): ExcessLines =
        ExcessLines(0, 0)

    fun getPlayState(): LiveData<Boolean> = playState

    fun getPlayEnabledData(): LiveData<Boolean> =
        playEnabledState.asLiveData().distinctUntilChanged()

    fun getSelectedEffectData(): LiveData<T?> = selectedEffectData

    protected fun getSelectedEffect(): T? = getSelectedEffectData().value

    /**
     * Does nothing when no effect is selected.
     */
    open fun removeSelectedEffect() {
        val selectedEffect = getSelectedEffect() ?: return
        removeEffect(selectedEffect)
        clearSelection()
    }

    open fun clearSelection() {
        // Posted, so the null arrives on a later main loop pass, while selectEffect sets its value
        // at once.
        selectedEffectData.postValue(null)
    }

    fun selectEffect(effect: T) {
        setPlayState(false)
        selectedEffectData.value = effect
    }

    /**
     * A null click or a click on the selected effect clears the selection; any other effect goes
     * to applyEffect.
     */
    fun toggleSelection(clickedEffect: T?) {
        setPlayState(false)
        if (clickedEffect != null && getSelectedEffect() != clickedEffect) {
            applyEffect(clickedEffect)
        } else {
            clearSelection()
        }
    }

    abstract fun applyEffect(effect: T)

    /**
     * Replaces by uuid; if none matches, the same list is set again and false is returned. A
     * selected effect is re-applied so the selection holds the new instance.
     */
    open fun updateEffect(effect: T): Boolean {
        var isFound = false
        val updatedEffects = getEffects().map {
            if (it.uuid == effect.uuid) {
                isFound = true
                effect
            } else {
                it
            }
        }
        setEffectListInternal(updatedEffects)
        if (getSelectedEffect()?.uuid == effect.uuid) {
            applyEffect(effect)
        }
        notifyEffectsChanged()
        return isFound
    }

    /**
     * The file is deleted only when canDeleteEffect allows it, but the effect leaves the list
     * either way.
     */
    fun removeEffect(effect: T) {
        val effects = getEffects()
        if (canDeleteEffect(effect)) {
            deleteEffectFile(effect)
        }
        setEffectListInternal(
            effects.filter { it.uuid != effect.uuid }
        )
    }

    fun removeEffects(effects: List<T>) {
        val currentEffects: List<T> = getEffects().toMutableList()
        // Matching by uuid, so duplicates in the argument remove the effect only once.
        val toRemoveSet: Set<ParcelUuid> = effects
            .map { it.uuid }
            .toSet()
        effects.forEach {
            if (canDeleteEffect(it)) {
                deleteEffectFile(it)
            }
        }
        setEffectListInternal(
            effects = currentEffects.filter { it.uuid !in toRemoveSet }
        )
    }

    abstract fun canDeleteEffect(effect: T): Boolean

    /**
     * Clears session files whose name without extension equals the effect uuid, whatever the
     * extension.
     */
    protected open fun deleteEffectFile(effect: T) {
        val fileName = effect.uuid.toString()
        sessionHelper.clearFiles { file -> file.nameWithoutExtension == fileName }
    }

    protected fun getEffectsRepository() = effectsRepository

    protected fun getEditorSessionHelper() = sessionHelper

    protected fun logError(throwable: Throwable, text: String) {
    }

    fun getVideoDurationMs(): Long {
        return videoDurationMs
    }

    protected fun getPlayer(): VideoPlayer? {
        return player
    }

    fun getPositionLiveData(): MutableLiveData<Int> {
        return positionLiveData
    }

    protected abstract fun getThumbsTag(): String

    /**
     * Each read builds a new distinctUntilChanged LiveData, so an observer should keep the one it
     * got.
     */
    val thumbsMeta: LiveData<ThumbCollectorThread.ResultVideoThumbsMeta?>
        get() {
            return thumbsMetaData.distinctUntilChanged()
        }

    abstract fun getTrackCount(): Int

    /**
     * Uses the session aspect ratio if set, otherwise the provider default.
     */
    fun getPreferredVideoSize(): Size {
        val optimalEditorVideoSize = mediaResolutionProvider.provideOptimalEditorVideoSize()
        return mediaSizeResolver.resolveSize(
            optimalEditorVideoSize,
            getAspectRatio()
        )
    }

    fun getScreenViewportData(): LiveData<GlViewport> {
        return screenViewportData
    }

    fun getTimelineDurationFormatter(): DurationFormatter {
        return timelineDurationFormatter
    }

    /**
     * The handler comes from a cache keyed by the subclass tag, with a callback that resets the
     * metadata to null.
     */
    private fun startThumbCollection() {
        thumbCollectorHandler = thumbCollectorsCache.getCollectorHandler(
            getThumbsTag(),
            thumbsMessageHandler
        ) { thumbsMetaData.value = null }
    }

    open fun refreshState() {
        updatePlayEnabled()
    }

    private fun updatePlayEnabled() {
        playEnabledState.value = getCurrentEditState() == null
    }

    /**
     * Frames per request are numImagesPerScreen times scale, e.g. 8 × 2 = 16; each video is
     * requested only over its playFromMs..playToMs range.
     */
    fun requestThumbs(thumbParams: TimelineVideoContainerView.ThumbParams, videos: List<VideoRecordRange>) {
        val params = ThumbRequestParams(
            ThumbRequestParams.ThumbsConfig(
                thumbParams.imageWidth,
                thumbParams.imageHeight,
                thumbParams.numImagesPerScreen * thumbParams.scale,
                10000L
            ),
            videos.map { video ->
                ThumbRequestParams.ThumbVideoRequestParams(
                    video.mediaId,
                    video.sourceUri,
                    LongRange(video.playFromMs, video.playToMs),
                    video.rotation
                )
            }
        )
        // Fetches the handler before sending; if it is null, both sends are skipped.
        startThumbCollection()
        thumbCollectorHandler?.sendRequestParams(params)
        thumbCollectorHandler?.sendCollectAll()
    }

    protected open fun isObjectEffectsEnabled(): Boolean = false

    open fun initPlayer(
        surfaceHolder: SurfaceHolder,
        videoRanges: List<VideoRecordRange>
    ) {
        // The player is stored even when not prepared, so later calls still reach it while the
        // setup below is skipped.
        val player = videoPlayerProvider.getInstance(getPreferredVideoSize())
        val additionalAudioVolume = effectsRepository.additionalAudioVolume

        // Every range carries the repository's extra audio volume before it reaches the player.
        this.videoRanges = videoRanges.map {
            it.copy(additionalAudioSourceVolume = additionalAudioVolume)
        }.toMutableList()
        this.player = player

        if (player.isPrepared) {
            player.enableObjectEffects(isObjectEffectsEnabled())
            player.setScaleType(playerScaleType)
            player.setCallback(playerCallback)
            player.setSurfaceHolder(surfaceHolder)
            player.setVolume(effectsRepository.originalVideoVolume)
            // The ranges are applied starting at position 0.
            player.setVideoRanges(this.videoRanges, 0)
            player.setEffects(effectsRepository.effects)

            // Registered after setEffects, so later repository changes reach the player through
            // effectsCallback.
            effectsRepository.addEffectsCallback(effectsCallback)
            this.setMusicEffects(effectsRepository.musicEffects.toList())
        } else {
            Log.w(TAG, "Player error: Player is not prepared")
        }
    }

    open fun setMusicEffects(musicEffects: List<MusicEffect>) {
        player?.setMusicEffects(musicEffects)
    }

    /**
     * Unregisters first so repository changes no longer reach the instance being released; the
     * effect list and selection are emptied too.
     */
    open fun releasePlayer() {
        effectsRepository.removeEffectsCallback(effectsCallback)
        player?.also { videoPlayerProvider.releaseInstance(it) }
        player = null
        clearSelection()
        stopVideoThumbsThread()
        effectsMutable.value = emptyList<T>()
    }

    private fun stopVideoThumbsThread() {
        thumbCollectorHandler?.stopCollection()
    }

    protected fun notifyEffectsChanged() {
        // Setting the same value makes LiveData notify observers again, which reruns
        // onPositionChanged and lets the UI redraw the effects.
        positionLiveData.value = positionLiveData.value
    }

    /**
     * Goes straight to the player, bypassing the channel and its 33 ms throttle.
     */
    protected fun seekTo(positionMs: Int) {
        player?.seekTo(positionMs)
    }

    /**
     * The screen went to the background: playback is paused.
     */
    open fun onPause() {
        setPlayState(false)
    }

    open fun resetPlayback() {
        setPlayState(false)
        // Clears the last seek so the next request is not compared with an old position.
        lastSeekMs = -1
    }

    override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        thumbsFlow.tryEmit(data)
    }

    override fun handleVideoThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        // Sets the duration that onPositionChanged clamps to; the metadata value is set directly,
        // so this runs on the main thread.
        videoDurationMs = CoreTimeUtils.micro2milli(meta.totalDurationMicroSec)
        thumbsMetaData.value = meta
        refreshState()
    }

    /**
     * Remove attached SurfaceHolder from associated Player
     */
    fun detachSurface(surfaceHolder: SurfaceHolder) {
        player?.clearSurfaceHolder(surfaceHolder)
    }

    override fun onCleared() {
        super.onCleared()
        stopVideoThumbsThread()
        positionLiveData.removeObserver(positionObserver)
    }

    fun setVideoPosition(
        position: Int,
        effectSelected: Boolean,
        effectChanging: Boolean
    ) {
        // Setting a position plays when no effect is selected and pauses when one is.
        setPlayState(!effectSelected)
        // Sent from a coroutine started undispatched, so sends reach the channel in call order,
        // and a full channel suspends that coroutine rather than the caller.
        viewModelScope.launch(Dispatchers.Default, start = CoroutineStart.UNDISPATCHED) {
            seekRequests.send(position)
        }
    }

    fun togglePlayState() {
        val currentState = getPlayState().value
        // Skipped while the state has no value; it starts as false, so this normally toggles.
        if (currentState != null) {
            setPlayState(!currentState)
        }
    }

    fun setPlayState(playing: Boolean, immediate: Boolean = false) {
        // Debug message only, it is not logged
        "setPlayState current = ${playState.value}, playing = $playing"
        // Repeated calls with the same state change nothing; with postValue a quick second call
        // can still see the old value.
        if (playState.value == playing) return
        // immediate uses setValue and needs the main thread; otherwise the change is posted.
        if (immediate) {
            playState.value = playing
        } else {
            playState.postValue(playing)
        }
        if (playing) {
            clearSelection()
            // Playing from within 100 ms of the end restarts at 0 instead of ending at once.
            if (isNearPosition()) {
                player?.seekTo(0)
            }
            player?.play(false)
        } else {
            player?.pause()
        }
    }

    fun ensureNoEffectSelected(): Boolean {
        val editState = getCurrentEditState()
        // Sends the blocking reason as a one-shot event; returns true only when nothing blocks
        // editing.
        editState?.also { eventsMutable.value = Event(it) }
        return editState == null
    }

    private fun onPositionChanged(position: Int?) {
        val positionMs = position?.toLong() ?: 0L
        // Example: ranges total 7000 and video 7200; position 7000 is set to 7200, and that new
        // value stops the loop because it equals the video duration.
        if (positionMs >= rangesDurationMs && positionMs != videoDurationMs) {
            positionLiveData.value = videoDurationMs.toInt()
        }
        updatePlayEnabled()
    }

    protected fun makeOneShotVibration(duration: Long) {
        vibrationManager.vibrate(duration)
    }

    /**
     * Excess of timeline lines at the top and at the bottom.
     */
    data class ExcessLines(
        val top: Int,
        val bottom: Int
    ) {
        /**
         * Computed once at construction from top and bottom.
         */
        val total: Int = top + bottom
    }

    protected fun findEffectByUuid(uuid: ParcelUuid): T? =
        getEffects().find { it.uuid == uuid }

    /**
     * Time available on the track [timelineIndex] from [startPositionMs] up to the next effect,
     * not longer than [totalDurationMs]. The selected effect is ignored.
     */
    protected fun getAvailableDurationMs(
        timelineIndex: Int,
        startPositionMs: Long,
        totalDurationMs: Long
    ): Long {
        // Effects starting exactly at startPositionMs count, so one there gives 0. Example: start
        // 1000, next effects at 3000 and 5000, total 4000 gives min(2000, 4000) = 2000.
        val nextEffectStartMs: Long? = getEffects()
            .filter {
                it.uuid != getSelectedEffectData().value?.uuid &&
                    it.timelineIndex == timelineIndex &&
                    it.startOnTimelineMs >= startPositionMs
            }
            .minByOrNull { it.startOnTimelineMs }
            ?.startOnTimelineMs
        return if (nextEffectStartMs != null) {
            minOf(nextEffectStartMs - startPositionMs, totalDurationMs)
        } else {
            totalDurationMs
        }
    }

    /**
     * Picks a track for an effect starting at [startPositionMs]: among the tracks with no effect
     * overlapping that position, the one with the most free time after it.
     * Returns null if no track is free.
     *
     * @param startPositionMs - effect start time
     * @param minDurationMs - effect duration time
     */
    protected open fun findTrackIndex(
        currentEffects: List<T>,
        startPositionMs: Long,
        minDurationMs: Long
    ): Int? {
        // Example: free tracks {0, 2}, track 0 has its next effect at 5000 and track 2 has none
        // (Long.MAX_VALUE), so track 2 wins. On a tie the lowest index wins, because the set is
        // sorted and maxByOrNull keeps the first maximum.
        return getFreeTracks(currentEffects, startPositionMs, minDurationMs)
            .map { track ->
                val firstEffectStart: Long = currentEffects
                    .filter { e -> e.timelineIndex == track && e.startOnTimelineMs > startPositionMs }
                    .minByOrNull { it.startOnTimelineMs }
                    ?.startOnTimelineMs
                    ?: Long.MAX_VALUE
                track to firstEffectStart
            }
            .maxByOrNull { (_, firstEffectStart) -> firstEffectStart }
            ?.first
    }

    /**
     * Tracks that have no effect overlapping [startPositionMs] for an effect of [minDurationMs].
     */
    protected fun getFreeTracks(
        currentEffects: List<T>,
        startPositionMs: Long,
        minDurationMs: Long
    ): SortedSet<Int> {
        val busyTracks = currentEffects
            .filter {
                // Busy when the start falls in [effect start − minDurationMs, effect end], both
                // ends inclusive. Example: effect at 3000 lasting 2000 with min 1000 covers
                // 2000..5000, so start 1500 is free and 2500 is busy.
                startPositionMs in (it.startOnTimelineMs - minDurationMs)..(it.startOnTimelineMs + it.effectDurationMs)
            }
            .map { it.timelineIndex }
            .toSet()
        // Candidates are 0 until getTrackCount(), so a count of zero leaves no free track and
        // findTrackIndex returns null.
        return (0 until getTrackCount()).toSet().subtract(busyTracks).toSortedSet()
    }

    fun provideThumbAspect(): Float {
        // A fixed thumb aspect is used as given; otherwise the video aspect ratio from the session
        // or provider is used.
        return when (val thumbAspect = thumbAspectProvider.provide()) {
            is ThumbAspect.Fixed -> thumbAspect.aspectRatio
            is ThumbAspect.ByVideo -> getAspectRatio()
        }.aspect.toFloat()
    }

    companion object {
        private const val TAG = "TimelineBaseViewModel"
    }
}
