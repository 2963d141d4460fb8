/*
 * A frame layout that hands each touch event reaching its onTouchEvent to one replaceable
 * listener, then reports the event as handled so later events of the gesture keep arriving here.
 */
package com.fenriro.android.sdk.ve.timeline.captions

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class CustomFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Null until setMotionEventListener is called; only the latest listener is kept.
     */
    private var onMotionEventListener: ((MotionEvent) -> Unit)? = null

    // Forwards every touch event to the listener and always consumes it
    override fun onTouchEvent(event: MotionEvent): Boolean {
        onMotionEventListener?.invoke(event)
        return true
    }

    fun setMotionEventListener(listener: (MotionEvent) -> Unit) {
        onMotionEventListener = listener
    }
}
