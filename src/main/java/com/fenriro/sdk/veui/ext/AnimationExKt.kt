package com.fenriro.sdk.veui.ext

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import com.fenriro.sdk.core.ui.ext.accelerateInterpolator
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.veui.R

/**
 * Creates an animation with duration of 250 ms and an accelerate interpolator.

 * Previous animator (tagged as R.id.tag_current_animator) should be cancelled separately
 * before running the next animation (use [stopIfRunning]).
 */
internal fun View.bottomMarginAnimator(from: Int, to: Int): ValueAnimator =
    ValueAnimator.ofInt(from, to)
        .apply {
            // The animator stores itself on the view so a later caller can find it and stop it
            // with stopIfRunning before starting another.
            setTag(R.id.tag_current_animator, this)

            addUpdateListener {
                updateMargin(bottom = it.animatedValue as Int)
            }
            duration = 250
            interpolator = accelerateInterpolator
        }

/**
 * Starts from the current scaleY and drives both axes, so a differing scaleX jumps to scaleY on
 * the first frame. No duration is set, so ValueAnimator's default applies.
 */
internal fun View.scaleAnimator(targetScale: Float): ValueAnimator = ValueAnimator.ofFloat(
    scaleY,
    targetScale
).also {
    it.interpolator = accelerateInterpolator

    it.addUpdateListener { valueAnimator ->
        scaleX = valueAnimator.animatedValue as Float
        scaleY = valueAnimator.animatedValue as Float
    }
}

internal fun Animator.stopIfRunning() {
    if (isRunning) {
        // end() first leaves the view at the target value instead of mid-animation.
        end()
        cancel()
    }
}
