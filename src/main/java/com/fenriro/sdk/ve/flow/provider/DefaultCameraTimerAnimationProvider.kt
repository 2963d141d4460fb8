/*
 * Supplies the pre-recording countdown as a TimerCounterAnimationView: provideView builds and
 * caches one themed, centred, square view, and animate, cancel, isInProgress and setCallback all
 * act on that cached view. Until provideView has been called, those methods do nothing and
 * isInProgress reports false.
 */
package com.fenriro.sdk.ve.flow.provider

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.core.ui.TimerCounterAnimationView
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R

/**
 * Default implementation of [CameraTimerAnimationProvider]
 * based on Android View
 * @see TimerCounterAnimationView
 */
class DefaultCameraTimerAnimationProvider : CameraTimerAnimationProvider {

    companion object {
        /**
         * The maximum timer duration from the list [CameraTimerStateProvider].
         * @see [CameraTimerAnimationProvider.animate]
         */
        private const val MAX_TIMER_DURATION_MS = 10000L
    }

    private var animationView: TimerCounterAnimationView? = null

    private fun buildView(context: Context): TimerCounterAnimationView {
        // The style comes from the cameraTimerAnimationStyle theme attribute, so the view takes
        // its look from the host theme.
        val themedContext = ContextThemeWrapper(context, context.getResIdFromAttr(R.attr.cameraTimerAnimationStyle))
        val animationView = TimerCounterAnimationView(themedContext).apply {
            val size = context.resources.getDimensionPixelSize(com.fenriro.sdk.ve.flow.R.dimen.camera_timer_animation_size)
            layoutParams = FrameLayout.LayoutParams(size, size).apply {
                gravity = Gravity.CENTER
            }
        }
        this.animationView = animationView

        return animationView
    }

    /**
     * Later calls return the cached view and ignore the passed context.
     */
    override fun provideView(context: Context): TimerCounterAnimationView {
        return animationView ?: buildView(context)
    }

    override fun animate(state: TimerEntry) {
        // 10000 ms passes and 10001 ms throws IllegalArgumentException; the 3000, 5000 and 10000
        // ms entries of DefaultTimerStateProvider all pass.
        require(state.durationMs <= MAX_TIMER_DURATION_MS) { "timer duration > 10 sec" }

        animationView?.playAnimation(state.durationMs, true)
    }

    /**
     * Cancels only a running animation, unlike pause, which does nothing here.
     */
    override fun cancel() {
        if (isInProgress()) {
            animationView?.cancelAnimation()
        }
    }

    override fun pause() {
        // Nothing to do
    }

    override fun isInProgress(): Boolean = animationView?.isAnimating ?: false

    override fun setCallback(callback: AnimatorCallback?) {
        animationView?.setAnimatorListener(callback)
    }
}
