/*
 * Lays out a horizontal recording timeline made of TimeLineEntryView segments separated by
 * inflated divider views, clipped to a rounded background. setTimeLineMode must run first, since
 * entry widths come from measuredWidth divided by maxDurationMs. start and setRecordingProgress
 * grow a live segment while recording; addDuration appends finished segments; deleteLast,
 * markDeletableEntry and resetDeletableEntry act on the last segment. Calls made before the view
 * is laid out are replayed once from a one-shot layout listener.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.children
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.ui.ext.getLayoutInflater

internal class TimeLineRecorderView @JvmOverloads constructor(
        context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attr, defStyle) {

    data class TimeLineMode(val maxDurationMs: Long)

    private val backgroundColor: Int
    private val dividerColor: Int
    private val normalColor: Int
    private val deleteColor: Int
    private val dividerWidth: Int
    private val cornerRadius: Int
    private val backgroundRadius: Int

    private val cornersPath = Path()

    /**
     * Unset until setTimeLineMode has run, and read by getMsPerPixel, so creating entries earlier
     * throws.
     */
    private lateinit var timeLineMode: TimeLineMode

    private var calculatedDividerWidth: Int = 0
    /**
     * Kept across mode changes; invalidateTimeLineState reads it as the previous scale and then
     * overwrites it.
     */
    private var lastTransformRatio: Double = 1.0

    init {
        orientation = HORIZONTAL
        // Inside apply, setBackgroundColor and clipToOutline resolve to this view, while the
        // getters and recycle belong to the TypedArray.
        context.obtainStyledAttributes(attr, R.styleable.TimeLineRecorderView).apply {
            backgroundColor = getColor(R.styleable.TimeLineRecorderView_background_color, 0)
            dividerColor = getColor(R.styleable.TimeLineRecorderView_divider_color, Color.BLACK)
            normalColor = getColor(R.styleable.TimeLineRecorderView_normal_color, 0)
            deleteColor = getColor(R.styleable.TimeLineRecorderView_delete_color, 0)
            dividerWidth = getDimensionPixelSize(R.styleable.TimeLineRecorderView_divider_width, 0)
            cornerRadius = getDimensionPixelSize(R.styleable.TimeLineRecorderView_corner_radius, 0)
            backgroundRadius = getDimensionPixelSize(R.styleable.TimeLineRecorderView_background_radius, 0)

            setBackgroundColor(backgroundColor)
            clipToOutline = true

            recycle()
        }
    }

    /**
     * Must run before the next entry is added: it takes its width from the current last entry, so
     * the divider plus that entry keep the same total width.
     */
    private fun addSplitView() {
        context.getLayoutInflater()
                .inflate(R.layout.view_time_line_split, this, false)
                .apply {
                    layoutParams = LinearLayout.LayoutParams(calculatedDividerWidth, MATCH_PARENT).apply {
                        gravity = Gravity.CENTER
                    }

                    updateLastEntryLayoutParams {
                        it.width -= calculatedDividerWidth
                    }

                    setBackgroundColor(dividerColor)

                    addView(this@apply)
                }
    }

    private fun applyEntriesWidthChanges(ratio: Double) {
        children
                .filterIsInstance(TimeLineEntryView::class.java)
                .forEach { it.applyRation(ratio) }
    }

    private fun calculateAllRecordedDuration(): Long {
        var result: Long = 0
        children
                .filterIsInstance(TimeLineEntryView::class.java)
                .forEach { result += (it.durationMs) }
        return result
    }

    private fun calculateEntriesWidth(): Int {
        var result = 0
        children
                .filterIsInstance(TimeLineEntryView::class.java)
                .forEach { result += (it.measuredWidth) }
        return result
    }

    /**
     * Starts at zero width and snapshots the current pixels-per-millisecond value, which it keeps
     * even if the mode changes later.
     */
    private fun createEntryView(): TimeLineEntryView {
        return TimeLineEntryView(context).apply {
            layoutParams = LinearLayout.LayoutParams(0, MATCH_PARENT)
            msPerPixel = getMsPerPixel()
            setColor(normalColor)
            cornerRadius = this@TimeLineRecorderView.cornerRadius
        }
    }

    private fun getLastEntry(): TimeLineEntryView? {
        return children
                .filter { it is TimeLineEntryView }
                .lastOrNull() as? TimeLineEntryView
    }

    /**
     * Returns pixels per millisecond; example: width 1080 and maxDurationMs 15000 give 0.072.
     */
    private fun getMsPerPixel(): Double {
        return measuredWidth.toDouble() / timeLineMode.maxDurationMs
    }

    private fun hasEntry(): Boolean {
        return children.any { it is TimeLineEntryView }
    }

    private fun invalidateTimeLineState() {
        // Example: width 1080, entries totalling 270 px and a previous ratio of 1.0 give 270 / 540
        // = 0.5, and each entry animates to half its measured width; the halving of the width is
        // integer division.
        lastTransformRatio = calculateEntriesWidth().toDouble() / ((measuredWidth / 2) * lastTransformRatio)
        applyEntriesWidthChanges(lastTransformRatio)
    }

    private fun updateLastEntryLayoutParams(block: (LinearLayout.LayoutParams) -> Unit) {
        getLastEntry()?.apply {
            // Entries always receive LinearLayout params here, so the cast holds; reassigning them
            // makes the change take effect.
            val entryLayoutParams = layoutParams as LinearLayout.LayoutParams
            block(entryLayoutParams)
            layoutParams = entryLayoutParams
        }
    }

    fun addDuration(durationMs: Long, minDurationMs: Long) {
        // Before the first layout, or while one is pending, measuredWidth is not reliable, so the
        // work is deferred to the next layout change.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            val availableDuration = timeLineMode.maxDurationMs - calculateAllRecordedDuration()
            if (availableDuration >= 0) {
                if (hasEntry()) {
                    addSplitView()
                }

                // Example: max 15000, 12000 recorded, 3000 left: a 2500 ms request would leave
                // 500, under a 1000 ms minimum, so the entry takes all 3000; a 1500 ms request
                // stays 1500.
                val entryDuration = if (((availableDuration) - durationMs) < minDurationMs) {
                    availableDuration
                } else {
                    durationMs
                }

                createEntryView().apply {
                    addView(this)
                    setDuration(entryDuration)
                }
            }
        } else {
            // Mirrors the immediate branch step for step; change both together. The listener
            // removes itself so it runs only once.
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                                            oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)

                    val availableDuration = timeLineMode.maxDurationMs - calculateAllRecordedDuration()
                    if (availableDuration >= 0) {
                        if (hasEntry()) {
                            addSplitView()
                        }

                        val entryDuration = if (((availableDuration) - durationMs) < minDurationMs) {
                            availableDuration
                        } else {
                            durationMs
                        }

                        createEntryView().apply {
                            addView(this)
                            setDuration(entryDuration)
                        }
                    }
                }
            })
        }
    }

    fun adjustRecordedTime(durationMs: Long) {
        getLastEntry()?.adjustRecordedTime(durationMs)
    }

    fun clear() {
        removeAllViews()
    }

    fun deleteLast() {
        // The last two children are the newest entry and the divider before it; with fewer than
        // two, everything goes.
        children.toList().takeLast(2).let { list ->
            if (list.count() < 2) {
                clear()
            } else {
                list.forEach { removeView(it) }
            }
        }

        // Gives back to the now-last entry the width its divider took, so [E1, divider, E2] leaves
        // E1 at its full width.
        updateLastEntryLayoutParams {
            it.width += calculatedDividerWidth
        }
    }

    override fun draw(canvas: Canvas) {
        canvas.clipPath(cornersPath)
        super.draw(canvas)
    }

    fun markDeletableEntry() {
        getLastEntry()?.setColor(deleteColor)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        cornersPath.reset()
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        cornersPath.addRoundRect(rect, backgroundRadius.toFloat(), backgroundRadius.toFloat(), Path.Direction.CW)
    }

    fun resetDeletableEntry() {
        getLastEntry()?.setColor(normalColor)
    }

    /**
     * Has effect only while the last entry's recording is running, between its start and stop.
     */
    fun setRecordingProgress(durationMs: Long) {
        getLastEntry()?.setRecordingProgress(durationMs)
    }

    fun setTimeLineMode(newMode: TimeLineMode) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            // Rescales existing entries against the old mode before it is replaced.
            if (this::timeLineMode.isInitialized && childCount > 0) {
                invalidateTimeLineState()
            }

            timeLineMode = newMode
            // msPerMillisecond is pixels per second; example: width 1080 with max 60000 gives 18,
            // so a 24 px divider shrinks to 9, while max 15000 gives 72 and keeps 24.
            val msPerMillisecond = getMsPerPixel() * 1000
            calculatedDividerWidth = if (dividerWidth > msPerMillisecond) msPerMillisecond.toInt() / 2 else dividerWidth
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                                            oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)

                    if (this@TimeLineRecorderView::timeLineMode.isInitialized && childCount > 0) {
                        invalidateTimeLineState()
                    }

                    timeLineMode = newMode
                    val msPerMillisecond = getMsPerPixel() * 1000
                    calculatedDividerWidth = if (dividerWidth > msPerMillisecond) msPerMillisecond.toInt() / 2 else dividerWidth
                }
            })
        }
    }

    fun start(durationMs: Long) {
        // Zero or negative lengths add nothing, not even a divider.
        if (durationMs <= 0) return

        if (hasEntry()) {
            addSplitView()
        }

        val entry = createEntryView()
        addView(entry)
        // Begins at zero width; setRecordingProgress then widens it.
        entry.start(durationMs)
    }

    /**
     * Forwards to the last child only when it is an entry; after clear there is nothing to stop.
     */
    fun stop(durationMs: Long) {
        (children.lastOrNull() as? TimeLineEntryView)?.stop(durationMs)
    }
}
