/*
 * Builds view animators for alpha fades and X or Y translation, and runs them as one AnimatorSet
 * with a shared duration, delay, interpolator and callbacks. Callers first create ValueAnimators
 * with the View or Collection helpers. They combine them with plus or arrays, then call animate,
 * which starts them together at once. Translation animators write translationX or translationY
 * from an update listener. Start values are read from the view when the animator is built.
 */
package com.fenriro.sdk.core.ui.ext

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.BaseInterpolator

const val EXTRA_FAST_ANIMATION_DURATION_MS = 100L
const val FAST_ANIMATION_DURATION_MS = 150L
const val DEFAULT_ANIMATION_DURATION_MS = 250L
/**
 * The same instance is used by every animator built here and is animate's default interpolator.
 */
val accelerateInterpolator = AccelerateInterpolator()

/**
 * Animate single animator. If you need to animate multiple animators than simply use group
 * animate function for them.
 */

inline fun <reified T : Animator> T.animate(
    duration: Long = DEFAULT_ANIMATION_DURATION_MS,
    crossinline onAnimationStart: () -> Unit = {},
    crossinline onAnimationEnd: () -> Unit = {},
    startDelay: Long = 0,
    crossinline animationInProgressCallback: (Boolean) -> Unit = {}
) = arrayOf(this).animate(
    duration, onAnimationStart, onAnimationEnd,
    startDelay, animationInProgressCallback
)

/**
 * Animate group of animators.
 * Simple default AccelerateInterpolator will make rules of animation. Pass your own
 * interpolator if needed.
 */
inline fun <reified T : Animator> Array<T>.animate(
    duration: Long = DEFAULT_ANIMATION_DURATION_MS,
    crossinline onAnimationStart: () -> Unit = {},
    crossinline onAnimationEnd: () -> Unit = {},
    startDelay: Long = 0,
    crossinline animationInProgressCallback: (Boolean) -> Unit = {},
    interpolator: BaseInterpolator = accelerateInterpolator
): AnimatorSet? {
    // An empty array starts nothing and returns null, so callers must handle a null set.
    if (this.isEmpty()) {
        return null
    }

    return AnimatorSet().apply {
        // A duration set on an AnimatorSet is applied to all its children, so the 250 ms set by
        // animateAlpha is replaced by this value.
        this.duration = duration
        this.startDelay = startDelay
        this.playTogether(*this@animate)
        this.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                onAnimationEnd()
                animationInProgressCallback(false)
            }

            // Cancellation goes through the same end callback and clears the in-progress flag,
            // just like a normal finish.
            override fun onAnimationCancel(animation: Animator) {
                onAnimationEnd()
                animationInProgressCallback(false)
            }

            override fun onAnimationStart(animation: Animator) {
                onAnimationStart()
                animationInProgressCallback(true)
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        // The set's interpolator is also applied to its children, replacing any interpolator
        // passed to them.
        this.interpolator = interpolator
        start()
    }
}

/**
 * Starts from the view's current alpha when the animation begins and ends at the given alpha.
 */
fun View.animateAlpha(alpha: Float): ValueAnimator =
    ObjectAnimator.ofFloat(this,"alpha", alpha).apply {
        duration = DEFAULT_ANIMATION_DURATION_MS
        interpolator = accelerateInterpolator
    }

fun View.animateAlpha(fromAlpha: Float, toAlpha: Float): ValueAnimator =
    ObjectAnimator.ofFloat(this,"alpha", fromAlpha, toAlpha).apply {
        duration = DEFAULT_ANIMATION_DURATION_MS
        interpolator = accelerateInterpolator
    }

/**
 * Each view gets its own animator. An empty collection gives an empty array, which animate turns
 * into null.
 */
fun Collection<View>.animateAlpha(alpha: Float): Array<ValueAnimator> =
    this.map { view ->
        ObjectAnimator.ofFloat(view,"alpha", alpha).apply {
            duration = DEFAULT_ANIMATION_DURATION_MS
            interpolator = accelerateInterpolator
        }
    }.toTypedArray()

/**
 * For translationY 10 and height 200, this moves from 10 to 210. A view that has not been laid out
 * has height 0 and does not move.
 */
fun View.shiftToBottomAnimator() = prepareYShiftAnimator(this, floatArrayOf(this.translationY, this.translationY + this.height))
fun View.shiftToTopAnimator() = prepareYShiftAnimator(this, floatArrayOf(this.translationY, this.translationY + this.height * -1f))
/**
 * The offset is relative to translationY at the time the animator is built, not when it starts.
 */
fun View.translateYAnimator(yShift: Float): ValueAnimator = prepareYShiftAnimator(this, floatArrayOf(this.translationY, this.translationY + yShift))
fun List<View>.translateYAnimators(yShift: Float) =
    this.map { it.translateYAnimator(yShift) }
        .toTypedArray()
/**
 * Uses absolute translationY values and ignores the current position.
 */
fun View.yShiftAnimator(startPosition: Float, endPosition: Float) = prepareYShiftAnimator(this, floatArrayOf(startPosition, endPosition))

// Fades the view in while shifting it left by its measured width plus the additional shift
fun View.fadeInLeft(additionalShift: Float = 0f): Array<ValueAnimator> {
    // For translationX 0, measuredWidth 100 and additionalShift 20, this moves from 0 to -120.
    return arrayOf(animateAlpha(1f), prepareXShiftAnimator(this, floatArrayOf(translationX, translationX - measuredWidth - additionalShift)))
}

// Fades the view out while shifting it right by its measured width plus the additional shift
fun View.fadeOutLeft(additionalShift: Float = 0f): Array<ValueAnimator> {
    // For translationX 0, measuredWidth 100 and additionalShift 20, this moves from 0 to 120.
    return arrayOf(animateAlpha(0f), prepareXShiftAnimator(this, floatArrayOf(translationX, translationX + measuredWidth + additionalShift)))
}

fun Animator.stopIfRunning() {
    if (this.isRunning) {
        // end() first jumps to the final animated values, so the view is left in its target state
        // rather than midway.
        end()
        cancel()
    }
}

/**
 * Both animators must share the type T. The result is a two-element array that can be passed to
 * animate.
 */
inline operator fun <reified T : Animator> T.plus(animator: T): Array<T> {
    return arrayOf<T>(this, animator)
}

/**
 * No duration is set here, so the ValueAnimator default applies unless animate's set duration
 * overrides it.
 */
private fun prepareXShiftAnimator(view: View, xShiftRange: FloatArray): ValueAnimator {
    return ValueAnimator.ofFloat(*xShiftRange).apply {
        interpolator = accelerateInterpolator

        // The cast holds because ofFloat produces Float values.
        addUpdateListener { valueAnimator ->
            view.translationX = valueAnimator.animatedValue as Float
        }
    }
}

private fun prepareYShiftAnimator(view: View, yShiftRange: FloatArray): ValueAnimator {
    return ValueAnimator.ofFloat(*yShiftRange).apply {
        interpolator = accelerateInterpolator

        addUpdateListener { valueAnimator ->
            view.translationY = valueAnimator.animatedValue as Float
        }
    }
}
