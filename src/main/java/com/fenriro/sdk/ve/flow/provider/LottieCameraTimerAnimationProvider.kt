package com.fenriro.sdk.ve.flow.provider

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import b4.d_2
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.ve.flow.R

/**
 * Example implementation of [CameraTimerAnimationProvider]
 * based on lottie animation and lottie view [d_2]
 */
class LottieCameraTimerAnimationProvider : CameraTimerAnimationProvider {

    companion object {
        /**
         * The maximum timer duration from the list [CameraTimerStateProvider].
         * @see [CameraTimerAnimationProvider.animate]
         */
        private const val MAX_TIMER_DURATION_MS = 10000L
    }

    /**
     * Built once by the first provideView call; until then animate, cancel, pause and setCallback
     * do nothing and isInProgress returns false.
     */
    private var animationView: d_2? = null

    private fun buildView(context: Context): d_2 {
        val animationView = d_2(context).apply {
            val size = context.resources.getDimensionPixelSize(R.dimen.camera_timer_animation_size)
            layoutParams = FrameLayout.LayoutParams(size, size).apply {
                gravity = Gravity.CENTER
            }
            setAnimation(R.raw.camera_timer_animation)
            speed = -1f
        }
        this.animationView = animationView

        return animationView
    }

    override fun provideView(context: Context): d_2 {
        return animationView ?: buildView(context)
    }

    override fun animate(state: TimerEntry) {
        // Same limit as the default provider: only durations up to 10000 ms pass.
        require(state.durationMs <= MAX_TIMER_DURATION_MS) { "timer duration > 10 sec" }
        animationView?.apply {
            s()
            // The start point is the duration's share of the 10 s maximum: 3000 ms gives 0.3, 5000
            // ms 0.5, 10000 ms 1.0. It is set after s().
            progress = state.durationMs.toFloat() / MAX_TIMER_DURATION_MS
        }
    }

    override fun cancel() {
        animationView?.i()
    }

    override fun pause() {
        animationView?.r()
    }

    /**
     * False while the view is not built, since a null result is not equal to true.
     */
    override fun isInProgress(): Boolean = animationView?.q() == true

    override fun setCallback(callback: AnimatorCallback?) {
        animationView?.apply {
            t()
            g(callback)
        }
    }
}
