/*
 * Keeps a list of timeline entries and draws each as a full-height rectangle from startCoefficient
 * to endCoefficient of the width, in its own colour with the shared effectsAlpha. Later entries
 * are drawn over earlier ones. setEntries redraws, but a change of effectsAlpha shows only on the
 * next draw.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition

/**
 * Draws the parts of the timeline that effects cover, each in the colour of its effect.
 */
class TimelineEffectsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    private var entries: List<TimeLineEntryPosition> = emptyList()

    /** Alpha (0-255) the effect colours are drawn with. */
    var effectsAlpha: Int = OPAQUE

    /**
     * The list is kept as given, so the caller should not change it afterwards.
     */
    fun setEntries(entries: List<TimeLineEntryPosition>) {
        this.entries = entries
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        entries.forEach { entry ->
            paint.color = entry.color
            paint.alpha = effectsAlpha
            // With width 400, an entry from 0.25 to 0.5 fills x from 100 to 200.
            canvas.drawRect(
                entry.startCoefficient * width,
                0f,
                entry.endCoefficient * width,
                height.toFloat(),
                paint
            )
        }
    }

    private companion object {
        const val OPAQUE = 255
    }
}
