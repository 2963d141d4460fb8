/*
 * Sends every touch that starts outside the row-increment indicator to its own onTouchEvent.
 * There, a horizontal move past the slop either scrolls positionMs or drags the selected effect,
 * and a lift without a drag is a tap. positionMs and pxPerMs, derived from the width, feed
 * updateOffsets, which gives the thumbnail row, the effect rows and the single row the same offset
 * and scale. An effect drag is only previewed until finishDrag clamps the new start and hands the
 * changed effect to the callback.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.databinding.ViewMediaTimelineContainerBinding
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Timeline of the effect editors (blur, text and stickers, music): the video thumbnails, one row
 * per timeline with the effects on it, and the player line in the middle. Dragging the timeline
 * seeks the video; a tap selects the effect under it (or nothing), and the selected effect can be
 * dragged along its row; a tap on a clip with no effect there reports the clip. The width of the
 * view shows [SCREEN_DURATION_MS] of video.
 */
class TimelineContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Host of the timeline: formats times, supplies thumbnails and their aspect, and receives
     * selection, seeks and changed effects. Members with bodies may be left out.
     */
    interface ActionCallback {
        fun getAspectRatio(): Float = DEFAULT_THUMB_ASPECT
        fun getMinEffectDurationMs(): Long = 0L

        /** The timeline can be zoomed. */
        val supportsScale: Boolean get() = false

        /** The selected effect can be moved along its row. */
        val supportsTimePointers: Boolean get() = false

        /** Tapping the indicator under the last row adds a row. */
        val supportsTimelineCountIncrement: Boolean get() = false

        fun changeEffectSelection(effect: TimedEffect?)
        fun getFormattedDuration(duration: Long): String
        fun incrementTimelineCount(indexByOrder: Boolean)
        fun onActionStarted(action: TimelineAction)
        fun onEffectChanged(effect: TimedEffect)
        fun onLoadThumbs(thumbParams: TimelineVideoContainerView.ThumbParams)
        /**
         * From this view fromUser is always true. isSeeking is true for each step of a scroll and
         * false for the report when the scroll ends.
         */
        fun onPositionChanged(positionMs: Long, fromUser: Boolean, isSeeking: Boolean)
        /**
         * Applied to a moved effect; if it returns null, the moved effect itself goes to
         * onEffectChanged.
         */
        fun recalculateEffect(baseEffect: TimedEffect): TimedEffect?
        fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean
        /**
         * Called after a tap that hits no effect, with the clip under the finger. It is not called
         * for a point before or beyond the clips.
         */
        fun onVideoRangeClicked(range: VideoRecordRange?) = Unit
    }

    private val binding = ViewMediaTimelineContainerBinding.inflate(LayoutInflater.from(context), this)

    private var actionCallback: ActionCallback? = null
    private var videoRanges: List<VideoRecordRange> = emptyList()
    private var totalDurationMs: Long = 0
    private var positionMs: Long = 0
    private var mode = TimelineMode.MULTI
    private var isTouchEnabled = true
    private var effects: List<TimedEffect> = emptyList()

    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    /**
     * Set on down only when the finger lands on the effect that is already selected and the host
     * supports moving it. While it is null, any drag scrolls.
     */
    private var touchedEffect: TimedEffect? = null
    private var isDragging = false

    /**
     * A width of 1080 px gives 1080 / 10000 = 0.108 px per ms. It is zero before layout, and
     * seeking, dropping an effect and finding a clip then do nothing.
     */
    private val pxPerMs: Float get() = if (width > 0) width.toFloat() / SCREEN_DURATION_MS else 0f

    init {
        // The lambdas read actionCallback when they run, so a callback set after construction
        // still receives these requests.
        binding.timelineVideoTimelineView.onLoadThumbs = { actionCallback?.onLoadThumbs(it) }
        binding.timelineVideoTimelineView.thumbAspect = { actionCallback?.getAspectRatio() ?: DEFAULT_THUMB_ASPECT }
        binding.timelineEffectContainerBottomIncrementIndicatorView.setOnClickListener {
            if (actionCallback?.supportsTimelineCountIncrement == true) {
                actionCallback?.incrementTimelineCount(true)
            }
        }
        binding.timelineAddVideo.isVisible = false
        setMode(TimelineMode.MULTI)
    }

    fun setActionCallback(callback: ActionCallback) {
        actionCallback = callback
    }

    fun setVideoRanges(ranges: List<VideoRecordRange>) {
        videoRanges = ranges
    }

    fun updateTotalDuration(durationMs: Long) {
        totalDurationMs = durationMs
        binding.timelineVideoTimelineView.setTotalDuration(durationMs)
        binding.timelineContainerTotalDuration.text = actionCallback?.getFormattedDuration(durationMs)
        updateOffsets()
    }

    fun setTimelineViewProvider(provider: TimelineViewProvider) {
        binding.timelineEffectContainerView.viewProvider = provider
    }

    fun setTimelineCount(count: Int) {
        binding.timelineEffectContainerView.timelineCount = count
    }

    fun setMaxVisibleTimelineCount(count: Int) {
        binding.timelineEffectContainerView.maxVisibleTimelineCount = count
    }

    fun showVideoVolume(show: Boolean) {
        binding.videoVolumeView.isVisible = show
    }

    fun setVideoVolumeString(text: String) {
        binding.videoVolumeView.setVolumeText(text)
    }

    fun setPlayerPosition(positionMs: Int) {
        setPlayerPosition(positionMs.toLong())
    }

    fun setPlayerPosition(positionMs: Long) {
        // While the user scrolls, positions from the player are ignored so they cannot pull the
        // content away from the finger. During an effect drag they still apply.
        if (isDragging && touchedEffect == null) return
        this.positionMs = positionMs
        binding.timelineContainerCurrentDuration.text = actionCallback?.getFormattedDuration(positionMs)
        updateOffsets()
    }

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        binding.timelineVideoTimelineView.setThumbsMeta(meta)
    }

    fun setThumbs(thumbs: List<Bitmap>) {
        binding.timelineVideoTimelineView.setThumbs(thumbs)
    }

    fun submitEffectList(effects: List<TimedEffect>) {
        this.effects = effects
        binding.timelineEffectContainerView.submitEffects(effects)
    }

    fun setSelectedEffect(effect: TimedEffect?) {
        binding.timelineEffectContainerView.setSelected(effect)
    }

    fun setMode(mode: TimelineMode) {
        this.mode = mode
        binding.timelineEffectContainerView.isVisible = mode == TimelineMode.MULTI
        binding.timelineSingleTimelineView.isVisible = mode == TimelineMode.SINGLE
        if (mode == TimelineMode.MULTI) {
            binding.timelineSingleTimelineView.clear()
        }
    }

    fun setEnabledTouch(enabled: Boolean) {
        isTouchEnabled = enabled
    }

    fun startApplyingEffect(effect: TimedEffect) {
        binding.timelineSingleTimelineView.startApplying(effect)
    }

    fun stopApplyingEffect(effect: TimedEffect) {
        binding.timelineSingleTimelineView.stopApplying(effect)
    }

    fun removeLastAppliedEffect() {
        binding.timelineEffectContainerView.removeLast()
    }

    /** Ends a drag now, as if the finger was lifted. */
    fun forceFinishOfScroll() {
        if (isDragging) {
            finishDrag(lastX)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateOffsets()
    }

    /**
     * Claims the gesture at its ACTION_DOWN, so child views never see it and later events come to
     * onTouchEvent. A down on the visible increment indicator is left to that indicator's click
     * listener.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        isTouchEnabled && ev.actionMasked == MotionEvent.ACTION_DOWN && !isOverIncrementIndicator(ev)

    private fun isOverIncrementIndicator(ev: MotionEvent): Boolean {
        val indicator = binding.timelineEffectContainerBottomIncrementIndicatorView
        // The event is in this view's coordinates, and the indicator is a direct child.
        return indicator.isVisible && ev.x >= indicator.left && ev.x < indicator.right &&
            ev.y >= indicator.top && ev.y < indicator.bottom
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With touch disabled, events are neither intercepted nor consumed here.
        if (!isTouchEnabled) return false
        val container = binding.timelineEffectContainerView
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastX = event.x
                isDragging = false
                // The hit test uses the effect container's coordinates, hence subtracting its left
                // and top.
                touchedEffect = container.findEffectAt(event.x - container.left, event.y - container.top)
                    ?.takeIf { it.uuid == container.selectedEffect?.uuid && actionCallback?.supportsTimePointers == true }
            }
            MotionEvent.ACTION_MOVE -> {
                // Only horizontal movement counts toward the slop, so a vertical swipe never
                // starts a drag. onActionStarted fires once, on the move that crosses the slop.
                if (!isDragging && abs(event.x - downX) > TOUCH_SLOP_PX) {
                    isDragging = true
                    actionCallback?.onActionStarted(
                        if (touchedEffect != null) TimelineAction.MOVE_EFFECT else TimelineAction.SCROLL
                    )
                }
                if (isDragging) {
                    val effect = touchedEffect
                    if (effect != null) {
                        // The shift is the total since down, so the preview is set from the
                        // effect's stored start each time instead of being added up.
                        container.previewShift(effect, event.x - downX)
                    } else {
                        // Moving the finger left seeks forward: going from x 600 to 492 at 0.108
                        // px/ms adds 108 / 0.108 = 1000 ms.
                        seekBy(lastX - event.x, isSeeking = true)
                    }
                }
                lastX = event.x
            }
            MotionEvent.ACTION_UP -> {
                if (isDragging) {
                    finishDrag(event.x)
                } else {
                    // Every tap reports what it hit, null included. Only a tap that hits no effect
                    // looks for the clip under the finger.
                    val tapped = container.findEffectAt(event.x - container.left, event.y - container.top)
                    actionCallback?.changeEffectSelection(tapped)
                    if (tapped == null) rangeAt(event.x)?.let { actionCallback?.onVideoRangeClicked(it) }
                }
            }
            MotionEvent.ACTION_CANCEL -> if (isDragging) finishDrag(lastX)
        }
        return true
    }

    private fun finishDrag(x: Float) {
        val effect = touchedEffect
        // Drag state is cleared first, so a later cancel or forceFinishOfScroll does not finish
        // the same drag again.
        isDragging = false
        touchedEffect = null
        if (effect != null) {
            val shiftMs = if (pxPerMs > 0f) ((x - downX) / pxPerMs).roundToLong() else 0L
            // At 0.108 px/ms a 54 px drag is 500 ms. An effect of 1000 ms at 9800 ms on a 10000 ms
            // video would go to 10300 and is clamped to maxStart 9000. maxStart is at least 0, so
            // an effect longer than the video lands at 0.
            val maxStart = (totalDurationMs - effect.effectDurationMs).coerceAtLeast(0)
            val moved = effect.movedTo((effect.startOnTimelineMs + shiftMs).coerceIn(0, maxStart))
            if (moved != null) {
                actionCallback?.onEffectChanged(actionCallback?.recalculateEffect(moved) ?: moved)
            } else {
                // For an effect type that cannot be moved, the unchanged list is submitted again,
                // and the relayout puts its view back where the preview took it from.
                binding.timelineEffectContainerView.submitEffects(effects)
            }
        } else {
            // A finished scroll reports the current position once more, with isSeeking false.
            actionCallback?.onPositionChanged(positionMs, true, false)
        }
    }

    private fun seekBy(dxPx: Float, isSeeking: Boolean) {
        if (pxPerMs <= 0f) return
        // Seeking past either end stops at 0 or at totalDurationMs.
        positionMs = (positionMs + (dxPx / pxPerMs).roundToLong()).coerceIn(0, totalDurationMs)
        binding.timelineContainerCurrentDuration.text = actionCallback?.getFormattedDuration(positionMs)
        updateOffsets()
        actionCallback?.onPositionChanged(positionMs, true, isSeeking)
    }

    /** The clip drawn under [x], or null beyond the clips. */
    private fun rangeAt(x: Float): VideoRecordRange? {
        if (pxPerMs <= 0f) return null
        // Turns x into a time relative to the player line in the middle, then walks the clips in
        // order, subtracting each playback duration. With clips of 3000 and 4000 ms, a time of
        // 5000 ms passes the first clip and falls 2000 ms into the second.
        var atMs = positionMs + ((x - width / 2f) / pxPerMs).roundToLong()
        if (atMs < 0) return null
        for (range in videoRanges) {
            val durationMs = range.providePlaybackDurationMs()
            if (atMs < durationMs) return range
            atMs -= durationMs
        }
        return null
    }

    /** The player line stays in the middle; the content moves under it. */
    private fun updateOffsets() {
        val pxPerMs = pxPerMs
        // At width 1080 and 5000 ms this is 540 - 5000 * 0.108 = 0, so the video's start sits at
        // the left edge and 5000 ms sits under the middle line.
        val offset = width / 2f - positionMs * pxPerMs
        with(binding) {
            timelineVideoTimelineView.pxPerMs = pxPerMs
            timelineVideoTimelineView.offsetPx = offset
            timelineEffectContainerView.pxPerMs = pxPerMs
            timelineEffectContainerView.offsetPx = offset
            timelineSingleTimelineView.pxPerMs = pxPerMs
            timelineSingleTimelineView.offsetPx = offset
            timelineSingleTimelineView.positionMs = positionMs
        }
    }

    /** The same effect starting at [startMs]; null for an effect this timeline cannot move. */
    private fun TimedEffect.movedTo(startMs: Long): TimedEffect? = when (this) {
        is ObjectEffect.TextEffect -> copy(startOnTimelineMs = startMs)
        is ObjectEffect.StickerEffect -> copy(startOnTimelineMs = startMs)
        is ObjectEffect.InteractionEffect -> copy(startOnTimelineMs = startMs)
        is ObjectEffect.BlurEffect -> copy(startOnTimelineMs = startMs)
        is EditorMusicEffect -> copy(startOnTimelineMs = startMs)
        else -> null
    }

    companion object {
        /** Length of video the width of the timeline shows. */
        const val SCREEN_DURATION_MS = 10_000L
        private const val DEFAULT_THUMB_ASPECT = 1.25f
        /**
         * Horizontal pixels a finger moves before a touch becomes a scroll or an effect drag.
         */
        private const val TOUCH_SLOP_PX = 8f
    }
}
