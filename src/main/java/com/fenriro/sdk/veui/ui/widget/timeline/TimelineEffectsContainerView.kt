/*
 * Keeps a map from effect uuid to the effect and its view, in insertion order. submitEffects
 * reconciles this map with a new list, and each change of offset, scale, row count or size re-runs
 * layoutEffectViews, which places every view from its effect's start, duration and row. Hit
 * testing and the drag preview use the same arithmetic as the layout, so a hit test finds the
 * effect whose view is drawn there. Selection is matched by uuid, so a changed copy of an effect
 * stays selected.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The rows of a timeline with one view per effect: an effect lies on the row of its timeline index
 * and spans its time. The views come from the [TimelineViewProvider]; the selected one is
 * outlined and opaque.
 */
class TimelineEffectsContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var viewProvider: TimelineViewProvider? = null

    var offsetPx: Float = 0f
        set(value) {
            field = value
            layoutEffectViews()
        }

    var pxPerMs: Float = 0f
        set(value) {
            field = value
            layoutEffectViews()
        }

    /** How many rows there are, and how many of them fit the height. */
    var timelineCount: Int = 1
        set(value) {
            field = max(1, value)
            // Reassigning re-clamps the first row to the new count, and also relays out the views.
            // For example, 6 rows with 4 visible allow first rows 0 to 2.
            firstVisibleRow = firstVisibleRow
        }

    var maxVisibleTimelineCount: Int = DEFAULT_VISIBLE_ROWS
        set(value) {
            field = max(1, value)
            layoutEffectViews()
        }

    /** First row shown at the top. */
    var firstVisibleRow: Int = 0
        set(value) {
            field = value.coerceIn(0, max(0, timelineCount - visibleRowCount))
            layoutEffectViews()
        }

    val visibleRowCount: Int get() = minOf(timelineCount, maxVisibleTimelineCount)

    /**
     * A height of 200 px with 4 visible rows gives 50 px per row.
     */
    val rowHeight: Float get() = if (visibleRowCount == 0) 0f else height.toFloat() / visibleRowCount

    var selectedEffect: TimedEffect? = null
        private set

    /**
     * Keyed by uuid in insertion order. The order decides which overlapping effect a hit test
     * finds and which one removeLast takes.
     */
    private val effectViews = linkedMapOf<Any, Pair<TimedEffect, View>>()

    fun submitEffects(effects: List<TimedEffect>) {
        // Without a provider the list is dropped, not kept for later.
        val provider = viewProvider ?: return
        // The provider gets milliseconds per pixel, or 0 while no scale is known.
        val msPerPixel = if (pxPerMs > 0f) 1.0 / pxPerMs else 0.0
        val newKeys = effects.map { it.uuid }.toSet()
        effectViews.keys.filter { it !in newKeys }.forEach { key ->
            effectViews.remove(key)?.let { removeView(it.second) }
        }
        effects.forEach { effect ->
            val existing = effectViews[effect.uuid]
            val view = if (existing == null) {
                provider.provideView(context, effect, msPerPixel).also { addView(it) }
            } else {
                // Effects equal by uuid: a changed copy is another instance, which the provider
                // compares with the one its view shows.
                if (existing.first !== effect) {
                    provider.updateViewIfNeeded(existing.second, effect, existing.first, msPerPixel)
                }
                existing.second
            }
            // Reassigning an existing key keeps its place in the map, and a new uuid goes last. A
            // list with a repeated uuid gets one view, holding the later effect.
            effectViews[effect.uuid] = effect to view
        }
        refreshSelection()
        layoutEffectViews()
    }

    fun setSelected(effect: TimedEffect?) {
        selectedEffect = effect
        refreshSelection()
    }

    /** The effect drawn at [x], [y] (coordinates of this view), the last added first. */
    fun findEffectAt(x: Float, y: Float): TimedEffect? =
        effectViews.values.reversed().firstOrNull { (effect, _) ->
            val row = effect.timelineIndex - firstVisibleRow
            val left = offsetPx + effect.startOnTimelineMs * pxPerMs
            // Columns include both ends of the effect. Rows include the top edge but not the
            // bottom one, so a point on a border belongs to the lower row.
            row in 0 until visibleRowCount &&
                x >= left && x <= left + effect.effectDurationMs * pxPerMs &&
                y >= row * rowHeight && y < (row + 1) * rowHeight
        }?.first

    /** Shows [effect] moved by [dxPx] without changing it, while it is dragged. */
    fun previewShift(effect: TimedEffect, dxPx: Float) {
        // Set from the stored start plus the total shift, so repeated calls do not add up. The
        // next layout puts the view back.
        effectViews[effect.uuid]?.second?.let { it.x = offsetPx + effect.startOnTimelineMs * pxPerMs + dxPx }
    }

    fun removeLast(): TimedEffect? {
        val last = effectViews.entries.lastOrNull() ?: return null
        effectViews.remove(last.key)
        removeView(last.value.second)
        return last.value.first
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutEffectViews()
    }

    private fun refreshSelection() {
        val provider = viewProvider ?: return
        effectViews.values.forEach { (effect, view) ->
            val isSelected = effect.uuid == selectedEffect?.uuid
            view.isSelected = isSelected
            view.setBackgroundColor(
                provider.provideBackgroundColor(context, effect, if (isSelected) ALPHA_SELECTED else ALPHA_UNSELECTED)
            )
            view.foreground = if (isSelected) {
                context.getDrawable(provider.provideBackgroundOutlineResource(view))
            } else null
        }
    }

    private fun layoutEffectViews() {
        val rowHeight = rowHeight
        effectViews.values.forEach { (effect, view) ->
            val row = effect.timelineIndex - firstVisibleRow
            // Views on rows scrolled out of sight are hidden but keep their place in the layout.
            view.visibility = if (row in 0 until visibleRowCount) View.VISIBLE else View.INVISIBLE
            val params = view.layoutParams ?: LayoutParams(0, 0)
            // At least 1 px, so even a very short effect keeps a visible view.
            params.width = max(1, (effect.effectDurationMs * pxPerMs).roundToInt())
            params.height = max(1, rowHeight.roundToInt())
            view.layoutParams = params
            view.x = offsetPx + effect.startOnTimelineMs * pxPerMs
            view.y = row * rowHeight
        }
    }

    private companion object {
        const val DEFAULT_VISIBLE_ROWS = 4
        const val ALPHA_SELECTED = 255
        const val ALPHA_UNSELECTED = 153
    }
}
