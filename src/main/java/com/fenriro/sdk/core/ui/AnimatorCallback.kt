package com.fenriro.sdk.core.ui

import android.animation.Animator

/**
 * Listener of the SDK animations (timer countdowns and the like). Every callback has a default, so
 * an implementation overrides only the moments it reacts to.
 */
interface AnimatorCallback : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) = Unit

    override fun onAnimationEnd(animation: Animator) = Unit

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationRepeat(animation: Animator) = Unit
}
