/*
 * Turns touches on this view into camera commands for cameraGestureCallback. Each event goes to a
 * tap detector, but only while isExposureGestureEnabled is true, and always to a pinch detector. A
 * single tap reports its coordinates and a double tap asks to switch facing. Pinch span changes go
 * through CameraZoomHandler.calculateZoom, which reports a zoom value. While the callback is null,
 * gestures are still consumed but nothing is reported.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import com.fenriro.sdk.cameraui.data.CameraZoomHandler

class CameraGesturesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val scaleGesture = PinchScaleGestureDetector(context).apply {
        onZoomChangedCallback = {
            cameraGestureCallback?.onZoomChangedCallback(it)
        }
    }

    private val commonGesture = CommonGestureDetector(context).apply {
        onSingleTapConfirmed = { event, x, y ->
            cameraGestureCallback?.onSingleTapConfirmed(event, x, y)
        }
        onSwitchFacing = {
            cameraGestureCallback?.onSwitchFacing()
        }
    }

    var cameraGestureCallback: CameraGestureCallback? = null

    var isExposureGestureEnabled: Boolean = true

    /**
     * Returning true for every non-null event keeps the MOVE and UP events of a gesture coming to
     * this view. If the view declined the DOWN event, neither detector would see the rest of the
     * gesture.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            // This flag also gates the double-tap facing switch, since commonGesture handles both
            // taps.
            if (isExposureGestureEnabled) {
                commonGesture.onTouchEvent(event)
            }
            scaleGesture.onTouchEvent(event)
        } else {
            return super.onTouchEvent(event)
        }
        return true
    }

    interface CameraGestureCallback {
        fun onSingleTapConfirmed(event: MotionEvent, x: Float, y: Float)
        fun onZoomChangedCallback(zoom: Int)
        fun onSwitchFacing()
    }

    private class PinchScaleGestureDetector(context: Context) {

        var onZoomChangedCallback: (Int) -> Unit = {}

        @SuppressLint("ClickableViewAccessibility")
        private val scaleDetector = ScaleGestureDetector(context, object :
            ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // The span change since the last scale event, for example 300 then 320 px gives
                // 20. It is positive when the fingers spread and negative when they pinch.
                val diff = detector.currentSpan - detector.previousSpan
                CameraZoomHandler.calculateZoom(diff) {
                    onZoomChangedCallback(it)
                }
                return true
            }
        })

        @SuppressLint("ClickableViewAccessibility")
        fun onTouchEvent(event: MotionEvent) {
            scaleDetector.onTouchEvent(event)
        }

    }

    private class CommonGestureDetector(context: Context) {

        var onSingleTapConfirmed: (event: MotionEvent, x: Float, y: Float) -> Unit = { _, _, _ -> }
        var onSwitchFacing: () -> Unit = {}

        @SuppressLint("ClickableViewAccessibility")
        private val gestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                // A single tap is confirmed only after the double-tap timeout passes without a
                // second tap, so a double tap never also triggers this.
                override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                    onSingleTapConfirmed(event, event.x, event.y)
                    return true
                }

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    onSwitchFacing()
                    return true
                }
            })

        @SuppressLint("ClickableViewAccessibility")
        fun onTouchEvent(event: MotionEvent) {
            gestureDetector.onTouchEvent(event)
        }
    }
}
