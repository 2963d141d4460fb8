/*
 * Supplies the pre-recording countdown as a LottieAnimationView playing the camera_timer_animation
 * raw resource. provideView builds and caches one centred square view, and the other methods drive
 * that view, doing nothing until it exists. animate maps the timer duration onto the animation's
 * progress, so a shorter timer plays a shorter stretch.
 */
package com.fenriro.sdk.ve.flow.provider

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.ve.flow.R

/**
 * Example implementation of [CameraTimerAnimationProvider]
 * based on lottie animation and lottie view [LottieAnimationView]
 */
class LottieCameraTimerAnimationProvider : CameraTimerAnimationProvider {

    companion object {
        /**
         * The maximum timer duration from the list [CameraTimerStateProvider].
         * @see [CameraTimerAnimationProvider.animate]
         */
        private const val MAX_TIMER_DURATION_MS = 10000L
    }

    private var animationView: LottieAnimationView? = null

    private fun buildView(context: Context): LottieAnimationView {
        val animationView = LottieAnimationView(context).apply {
            val size = context.resources.getDimensionPixelSize(R.dimen.camera_timer_animation_size)
            layoutParams = FrameLayout.LayoutParams(size, size).apply {
                gravity = Gravity.CENTER
            }
            setAnimation(R.raw.camera_timer_animation)
            // Negative speed plays the animation backwards, so it runs from the start point set in
            // animate down to progress 0.
            speed = -1f
        }
        this.animationView = animationView

        return animationView
    }

    override fun provideView(context: Context): LottieAnimationView {
        return animationView ?: buildView(context)
    }

    override fun animate(state: TimerEntry) {
        // Durations above 10000 ms are rejected because the start point would then exceed progress
        // 1.0.
        require(state.durationMs <= MAX_TIMER_DURATION_MS) { "timer duration > 10 sec" }
        animationView?.apply {
            playAnimation()
            // The start point is the duration's share of the 10 s maximum: 3000 ms gives 0.3, 5000
            // ms 0.5, 10000 ms 1.0. It is set after playAnimation().
            progress = state.durationMs.toFloat() / MAX_TIMER_DURATION_MS
        }
    }

    override fun cancel() {
        animationView?.cancelAnimation()
    }

    override fun pause() {
        animationView?.pauseAnimation()
    }

    override fun isInProgress(): Boolean = animationView?.isAnimating == true

    override fun setCallback(callback: AnimatorCallback?) {
        animationView?.apply {
            // Clearing first keeps at most the latest callback attached, instead of adding one
            // more listener per call.
            removeAllAnimatorListeners()
            addAnimatorListener(callback)
        }
    }
}
