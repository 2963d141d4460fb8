package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * Touch never moves this pager, so pages change only through calls such as setCurrentItem.
 */
internal class NonSwipeableViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Never intercepts touch events, so pages cannot be swiped.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Ignores all touch events, so pages cannot be swiped.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }
}
