/*
 * Translates each MotionEvent on the preview into one call on the editor input manager, passing a
 * map of normalized touches keyed by pointer id.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.fenriro.sdk.core.EditorInputManager
import com.fenriro.sdk.core.params.TouchParams

/**
 * Turns the touches on the preview into effect touches, in coordinates of -1..1 over the view
 * (y up), keyed by pointer id.
 */
internal class FenriroSdkTouchListener(private val inputManager: EditorInputManager) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val touches = HashMap<Long, TouchParams>()
        val actionIndex = event.actionIndex
        // When a secondary pointer goes down or up, only that pointer is reported. For all other
        // actions every pointer is included, so ACTION_MOVE carries all current pointers.
        val onlyActionPointer = when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> true
            else -> false
        }
        for (i in 0 until event.pointerCount) {
            if (onlyActionPointer && i != actionIndex) continue
            val id = event.getPointerId(i).toLong()
            // Example on a 1080 by 1920 view: a touch at (540, 480) gives x = 0 and y = 1 - 960 /
            // 1920 = 0.5.
            val x = 2f * event.getX(i) / view.width - 1f
            val y = 1f - 2f * event.getY(i) / view.height
            touches[id] = TouchParams(x, y, id)
        }
        // Other actions, such as hover or outside events, return false and leave the event
        // unconsumed, and the built map is dropped.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> inputManager.onTouchesBegan(touches)
            MotionEvent.ACTION_MOVE -> inputManager.onTouchesMoved(touches)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> inputManager.onTouchesEnded(touches)
            MotionEvent.ACTION_CANCEL -> inputManager.onTouchesCancelled(touches)
            else -> return false
        }
        return true
    }
}
