package com.fenriro.sdk.gallery.ui.preview

import android.graphics.Rect
import android.view.View

/**
 * The preview's opening and closing animations.
 */
internal object TransitionAnimationHelper {

    /**
     * Grows [view] out of the tile it was opened from.
     *
     * @param initialViewPos the tile on screen: left and top, then its width and height as right
     * and bottom
     */
    fun animateAppearance(view: View, initialViewPos: Rect, durationMs: Long) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val tileCenterX = initialViewPos.left + initialViewPos.right / 2f
        val tileCenterY = initialViewPos.top + initialViewPos.bottom / 2f
        view.apply {
            pivotX = width / 2f
            pivotY = height / 2f
            scaleX = initialViewPos.right / width.toFloat()
            scaleY = initialViewPos.bottom / height.toFloat()
            translationX = tileCenterX - (location[0] + width / 2f)
            translationY = tileCenterY - (location[1] + height / 2f)
            animate()
                .scaleX(1f)
                .scaleY(1f)
                .translationX(0f)
                .translationY(0f)
                .setDuration(durationMs)
                .start()
        }
    }

    /** Fades [view] out, then runs [onAnimationEnd]. */
    fun animateDisappearance(view: View, durationMs: Long, onAnimationEnd: () -> Unit) {
        view.animate()
            .alpha(0f)
            .setDuration(durationMs)
            .withEndAction(onAnimationEnd)
            .start()
    }
}
