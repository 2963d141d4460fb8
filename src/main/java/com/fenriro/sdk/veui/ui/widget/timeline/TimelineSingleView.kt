/*
 * Draws one full-height rectangle for the applied effect, using the same offset and scale as the
 * other rows. Every setter invalidates, so the rectangle follows scrolling and the player
 * position. After startApplying, the right edge tracks positionMs. stopApplying fixes it at the
 * effect's own end, and clear removes the rectangle.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.fenriro.sdk.veui.domain.effects.TimedEffect

/**
 * The one row of the single mode: the effect being applied (e.g. a voice being recorded) grows
 * from its start to the player position until it is stopped.
 */
class TimelineSingleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var offsetPx: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    var pxPerMs: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    var positionMs: Long = 0
        set(value) {
            field = value
            invalidate()
        }

    var color: Int = Color.WHITE
        set(value) {
            paint.color = value
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = this@TimelineSingleView.color }
    private var appliedEffect: TimedEffect? = null
    private var isApplying = false

    fun startApplying(effect: TimedEffect) {
        appliedEffect = effect
        isApplying = true
        invalidate()
    }

    fun stopApplying(effect: TimedEffect) {
        appliedEffect = effect
        isApplying = false
        invalidate()
    }

    fun clear() {
        appliedEffect = null
        isApplying = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val effect = appliedEffect ?: return
        // Example: a start of 2000 ms, position 3500 ms, 0.108 px/ms and offset 0 give a rectangle
        // from 216 to 378 px.
        val endMs = if (isApplying) positionMs else effect.startOnTimelineMs + effect.effectDurationMs
        val left = offsetPx + effect.startOnTimelineMs * pxPerMs
        // maxOf keeps the right edge from going left of the start when the position is behind it,
        // which leaves zero width.
        val right = offsetPx + maxOf(endMs, effect.startOnTimelineMs) * pxPerMs
        canvas.drawRect(left, 0f, right, height.toFloat(), paint)
    }
}
