/*
 * Runs every MotionEvent through one state machine in onTouchEvent. ACTION_DOWN resets the state.
 * A move past the slop turns into a one-finger drag, and a second pointer switches to pinch and
 * twist until the next ACTION_DOWN. Drags use raw screen coordinates, while span and angle use the
 * view coordinates of the first two pointers. onStart comes on down and onEnd on up or cancel;
 * onClick comes just before onEnd, and only for a tap that stayed within the slop.
 */
package com.fenriro.sdk.veui.ui.widget.gestures

import android.view.MotionEvent
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Turns the touches of one view into a tap, a drag with one finger, and a pinch (scale) and twist
 * (rotation) with two fingers. Drags report both the change since the last event and where the
 * finger is, in screen coordinates.
 */
class MultiTouchGestureDetector(
    private val callback: ActionCallback,
    private val config: ActionConfig = ActionConfig()
) {

    /** Which two-finger gestures are recognised, and how far a finger moves before a tap is a drag. */
    data class ActionConfig(
        val isScaleEnabled: Boolean = true,
        val isRotateEnabled: Boolean = true,
        val touchSlopPx: Float = DEFAULT_TOUCH_SLOP_PX
    )

    interface ActionCallback {
        fun onStart()
        fun onEnd()
        fun onClick()
        fun onMove(dx: Float, dy: Float, newX: Float, newY: Float)
        fun onScale(scaleFactor: Float)
        fun onScaleStart()
        fun onScaleEnd()
        fun onRotate(deltaAngle: Float)
        fun onRotateStart()
        fun onRotateEnd()
    }

    private var lastRawX = 0f
    private var lastRawY = 0f
    private var downRawX = 0f
    private var downRawY = 0f
    private var isDragging = false
    /**
     * Set by a second pointer and cleared only on ACTION_DOWN, so after two fingers the rest of
     * the gesture gives no drag and no tap.
     */
    private var isMultiTouch = false
    /**
     * Span and angle of the previous two-finger event, which the next one is compared with.
     */
    private var lastSpan = 0f
    private var lastAngle = 0f

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                lastRawX = event.rawX
                lastRawY = event.rawY
                isDragging = false
                isMultiTouch = false
                callback.onStart()
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                isMultiTouch = true
                lastSpan = span(event)
                lastAngle = angle(event)
                if (config.isScaleEnabled) callback.onScaleStart()
                if (config.isRotateEnabled) callback.onRotateStart()
            }
            MotionEvent.ACTION_MOVE -> if (isMultiTouch && event.pointerCount >= 2) {
                val span = span(event)
                val angle = angle(event)
                // Reports the ratio since the last event: a span going from 200 to 250 px gives
                // 1.25. A zero last span is skipped rather than divided by.
                if (config.isScaleEnabled && lastSpan > 0f) callback.onScale(span / lastSpan)
                if (config.isRotateEnabled) callback.onRotate(angle - lastAngle)
                lastSpan = span
                lastAngle = angle
            } else if (!isMultiTouch) {
                // Straight-line distance from the down point: moving 6 px right and 6 px down is
                // about 8.49 px, past the default slop of 8.
                if (!isDragging && hypot(event.rawX - downRawX, event.rawY - downRawY) > config.touchSlopPx) {
                    isDragging = true
                }
                if (isDragging) {
                    callback.onMove(event.rawX - lastRawX, event.rawY - lastRawY, event.rawX, event.rawY)
                }
                // Updated before the drag starts too, so the first onMove reports only the step
                // since the previous event, not the distance covered inside the slop.
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
            MotionEvent.ACTION_POINTER_UP -> if (isMultiTouch && event.pointerCount == 2) {
                if (config.isScaleEnabled) callback.onScaleEnd()
                if (config.isRotateEnabled) callback.onRotateEnd()
            }
            MotionEvent.ACTION_UP -> {
                // A tap needs each axis within the slop, judged at the point where the finger is
                // lifted.
                if (!isDragging && !isMultiTouch &&
                    abs(event.rawX - downRawX) <= config.touchSlopPx &&
                    abs(event.rawY - downRawY) <= config.touchSlopPx
                ) {
                    callback.onClick()
                }
                callback.onEnd()
            }
            MotionEvent.ACTION_CANCEL -> callback.onEnd()
        }
        return true
    }

    private fun span(event: MotionEvent): Float =
        hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0))

    /**
     * Degrees from the first pointer to the second, in the -180 to 180 range that atan2 gives.
     */
    private fun angle(event: MotionEvent): Float = Math.toDegrees(
        atan2((event.getY(1) - event.getY(0)).toDouble(), (event.getX(1) - event.getX(0)).toDouble())
    ).toFloat()

    private companion object {
        const val DEFAULT_TOUCH_SLOP_PX = 8f
    }
}
