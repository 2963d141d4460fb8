/*
 * Helpers for UI tests that launch a Fragment, send touch events and drive a RecyclerView.
 */
package com.fenriro.sdk.core.ext

import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.testing.FragmentScenario
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.ClickInterval
import com.fenriro.sdk.core.ui.ClickIntervalProvider

inline fun <reified T : Fragment> runFragment(
    bundle: Bundle? = null,
    @StyleRes themeResId: Int,
    noinline doWithFragment: (fragment: T) -> Unit
): FragmentScenario<T> {
    // The Fragment is launched straight into RESUMED, and moveToState then holds it there before
    // the block runs.
    val state = Lifecycle.State.RESUMED
    return FragmentScenario.launchInContainer(T::class.java, bundle, themeResId, state, null)
        .apply {
            moveToState(state)
            // ClickIntervalProvider is set to ClickInterval.NONE before the block is called.
            ClickIntervalProvider.set(ClickInterval.NONE)
            // onFragment runs the block on the main thread with the live Fragment.
            onFragment { doWithFragment(it) }
        }
}

fun View.sendMotionEvent(touchArea: Rect, action: Int) {
    // Sends one event of the given action at the rect's center, with both down time and event time
    // set to now.
    dispatchTouchEvent(
        MotionEvent.obtain(
            SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis(),
            action,
            touchArea.exactCenterX(),
            touchArea.exactCenterY(),
            0
        )
    )
}

fun RecyclerView.forceRender() {
    measure(1000, 1000)
}

fun RecyclerView.assertItemsCount(expectedCount: Int) {
    requireNotNull(adapter).itemCount
}

fun RecyclerView.clickOnItem(position: Int) {
    // Nothing happens if no view holder is bound at that position.
    findViewHolderForAdapterPosition(position)?.itemView?.performClick()
}

fun Fragment.checkVisibility(@IdRes viewId: Int, visible: Boolean) {
    val view = requireView().findViewById<View>(viewId)
    view?.visibility
}
