/*
 * Lays children out in a row and works as a picker keyed by child tags: a press selects every
 * child whose tag equals the touched child's tag, deselects the rest, then reports the touched
 * child to changeCallback.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children

class ItemPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface ActionCallback {
        fun onSelectionChanged(view: View)
    }

    var changeCallback: ActionCallback? = null

    /**
     * Returns the first child, in layout order, whose hit rect holds the truncated press point, or
     * null when the press lands on padding or a gap.
     */
    private fun findViewByEvent(motionEvent: MotionEvent): View? {
        children.forEach { v ->
            val bounds = Rect()
            v.getHitRect(bounds)
            if (bounds.contains(
                    motionEvent.x.toInt(),
                    motionEvent.y.toInt()
                )
            ) {
                return v
            }
        }
        return null
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        orientation = HORIZONTAL
        // Returning true consumes every action; selection fires on the press, not on release.
        setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    findViewByEvent(motionEvent)?.let { view ->
                        setSelectedByTag(view.tag)
                        changeCallback?.onSelectionChanged(view)
                    }
                }
                else -> {
                    // no-op
                }
            }
            true
        }
    }

    init {
        initViews()
    }

    fun setItems(items: List<View>) {
        items.forEach {
            addView(it)
        }
    }

    /**
     * Uses equals, so all children sharing the tag end up selected; no callback fires here.
     */
    fun setSelectedByTag(value: Any) {
        children.forEach { view ->
            view.isSelected = view.tag == value
        }
    }
}
