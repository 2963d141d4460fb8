package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

internal class EnableViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * Passes touch events to the default implementation only while [isEnabled] is true,
     * otherwise consumes them.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Returning true while disabled marks the event as handled, so neither the pager nor its
        // pages receive it.
        return if (isEnabled) super.dispatchTouchEvent(ev) else true
    }
}
