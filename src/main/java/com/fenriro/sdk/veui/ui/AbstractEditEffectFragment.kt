/*
 * Base fragment for effect editing screens that watches window layout to track the soft keyboard
 * height. A listener is added to the decor view's tree observer when the view is created and
 * removed when the view is destroyed. On each layout pass it runs the first hook, measures the
 * height hidden below the visible frame, and calls the second hook only when that height changed.
 * Subclasses implement onDoneClickInternal and may override both hooks.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import com.fenriro.sdk.core.ui.SdkBaseFragment

abstract class AbstractEditEffectFragment : SdkBaseFragment() {
    abstract fun onDoneClickInternal()

    /**
     * Hooks invoked on each global layout of the window; the second one receives
     * the keyboard height whenever it changes.
     */
    protected open val doBeforeOnGlobalLayout: () -> Unit = { }
    protected open val doAfterOnGlobalLayout: (keyboardHeight: Int) -> Unit = {}
    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        // Starts at 0, so the second hook does not fire until a nonzero height is first measured.
        private var previousValue: Int = 0
        private fun getKeyboardHeight(): Int {
            // Returns 0 once the fragment's view is gone.
            val rootView = view ?: return 0
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            // Height hidden below the visible frame: a 2000 px root whose visible frame ends at
            // 1200 gives 800.
            return rootView.height - rect.bottom
        }

        override fun onGlobalLayout() {
            doBeforeOnGlobalLayout()
            val keyboardHeight = getKeyboardHeight()
            if (keyboardHeight != previousValue) {
                previousValue = keyboardHeight
                doAfterOnGlobalLayout(keyboardHeight)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onDestroyView() {
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(
            globalLayoutListener
        )
        super.onDestroyView()
    }

    companion object {
        const val EXTRA_EFFECT_UUID = "EXTRA_EFFECT_UUID"
    }
}
