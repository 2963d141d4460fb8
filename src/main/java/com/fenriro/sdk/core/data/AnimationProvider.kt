package com.fenriro.sdk.core.data

import com.fenriro.sdk.core.ui.AnimatorCallback

/**
 * Gives an animated view and controls its animation.
 */
interface AnimationProvider : ViewProvider {

    fun animate()

    fun cancel()

    fun pause()

    /**
     * [animatorCallback] is told when the animation starts and ends; null removes it.
     */
    fun setCallback(animatorCallback: AnimatorCallback?)
}
