/*
 * A timeline that combines the thumbnails view, the effects view and a seek bar measured in
 * milliseconds. The host's ActionCallback supplies the thumbnail aspect, loads thumbnails and
 * hears user seeks. Effect parts are kept as positions from 0 to 1 of durationMs in a stack of
 * snapshots. startEffect pushes a copy of the top snapshot with a new zero-width part,
 * updateEffect stretches that part in place and removeLastOverlay pops it. After each change the
 * effects view gets a copy of the top snapshot.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.annotation.ColorInt
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewTimelineEditorBinding
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import java.util.Stack

/**
 * Timeline of the effects panels: thumbnails of the video, the parts covered by effects and a seek
 * bar for the position. While an effect is held down its part grows with the playback position.
 *
 * The history holds one list of covered parts per applied effect, so undo takes back the last one.
 */
class TimeLineEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Implemented by the host, which supplies the thumbnail aspect and loading and is told about
     * user seeks.
     */
    interface ActionCallback {
        fun onProgressChanged(position: Int)
        fun onUserStartTrackingTimeline()
        fun onUserStopTrackingTimeline()
        fun getThumbAspect(): Float
        fun onLoadThumbs(params: ThumbnailsView.ThumbParams)
    }

    private val binding = ViewTimelineEditorBinding.inflate(LayoutInflater.from(context), this)

    private var actionCallback: ActionCallback? = null
    private var durationMs: Int = 0
    /**
     * Each element is the full list of parts after one more effect, so the top is what is shown.
     */
    private var effectsHistory = Stack<ArrayList<TimeLineEntryPosition>>()
    private var isEffectInProgress = false

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.TimeLineEditorView)
        // The 0–1 attribute becomes a 0–255 alpha, for example 0.5 gives 127.
        binding.timelineEffectsView.effectsAlpha =
            (attributes.getFloat(R.styleable.TimeLineEditorView_timelineEffectsViewAlpha, 1f) * 255).toInt()
        attributes.recycle()

        // The lambdas read actionCallback when called, so a callback set later takes effect, and
        // until then the aspect is 1.25.
        binding.timelineThumbNailsView.thumbAspect = { actionCallback?.getThumbAspect() ?: DEFAULT_THUMB_ASPECT }
        binding.timelineThumbNailsView.onLoadThumbs = { actionCallback?.onLoadThumbs(it) }
        binding.timelineSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags are forwarded, so setProgressPosition does not echo back to the
                // host.
                if (fromUser) {
                    actionCallback?.onProgressChanged(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                actionCallback?.onUserStartTrackingTimeline()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                actionCallback?.onUserStopTrackingTimeline()
            }
        })
    }

    fun setActionCallback(callback: ActionCallback) {
        actionCallback = callback
        // Thumbnails are asked for again because a size change before this point had no callback
        // to reach; the request does nothing while the view has no size.
        binding.timelineThumbNailsView.requestThumbs()
    }

    fun setDuration(durationMs: Int) {
        this.durationMs = durationMs
        // The seek bar's progress is in milliseconds, the same unit as the positions.
        binding.timelineSeekBar.max = durationMs
    }

    fun setProgressPosition(positionMs: Int) {
        binding.timelineSeekBar.progress = positionMs
    }

    fun setThumbsMeta(thumbsMeta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        // Only fills in a missing duration: 15,000,000 µs divided by 1000 gives 15000 ms.
        if (durationMs == 0) {
            setDuration((thumbsMeta.totalDurationMicroSec / 1000).toInt())
        }
    }

    fun setThumbs(thumbs: List<Bitmap>) {
        binding.timelineThumbNailsView.setThumbs(thumbs)
    }

    /** A new covered part in [color] starts at the current position. */
    fun startEffect(@ColorInt color: Int) {
        // The part starts at the seek bar's progress, not at a position passed by the caller.
        val start = coefficientOf(binding.timelineSeekBar.progress)
        // The copy leaves the previous snapshot unchanged, so undo can restore it.
        val entries = ArrayList(currentEntries())
        entries.add(TimeLineEntryPosition(start, start, color))
        effectsHistory.push(entries)
        isEffectInProgress = true
        showCurrentEntries()
    }

    /** The part of the held effect reaches [positionMs]. */
    fun updateEffect(positionMs: Int) {
        if (!isEffectInProgress || effectsHistory.isEmpty()) return
        // The top list is changed in place; snapshots below hold their own lists and are
        // unaffected.
        val entries = effectsHistory.peek()
        val last = entries.last()
        // The end never falls before the start, so an earlier position leaves the part zero-width.
        entries[entries.lastIndex] = last.copy(endCoefficient = maxOf(last.startCoefficient, coefficientOf(positionMs)))
        showCurrentEntries()
    }

    fun stopEffect() {
        // The part stays; only further updateEffect calls are ignored.
        isEffectInProgress = false
    }

    fun removeLastOverlay() {
        if (effectsHistory.isNotEmpty()) {
            // Popping removes the whole last effect and shows the snapshot before it.
            effectsHistory.pop()
        }
        isEffectInProgress = false
        showCurrentEntries()
    }

    /**
     * Returns the live stack, so changes made by the caller reach this view.
     */
    fun getEffectsHistory(): Stack<ArrayList<TimeLineEntryPosition>> = effectsHistory

    fun setEffectsHistory(history: Stack<ArrayList<TimeLineEntryPosition>>) {
        // The given stack is used as it is, without a copy.
        effectsHistory = history
        isEffectInProgress = false
        showCurrentEntries()
    }

    private fun currentEntries(): List<TimeLineEntryPosition> =
        if (effectsHistory.isEmpty()) emptyList() else effectsHistory.peek()

    private fun showCurrentEntries() {
        // A new list is passed so the entries the effects view holds do not change until the next
        // call.
        binding.timelineEffectsView.setEntries(ArrayList(currentEntries()))
    }

    private fun coefficientOf(positionMs: Int): Float =
        if (durationMs <= 0) 0f else (positionMs.toFloat() / durationMs).coerceIn(0f, 1f)

    private companion object {
        const val DEFAULT_THUMB_ASPECT = 1.25f
    }
}
