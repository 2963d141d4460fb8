/*
 * Supplies a centered Lottie loading animation that loops forever. The first provideView call
 * builds the view and starts playback. Later calls return that same cached instance whatever
 * context they pass, so the single view can sit in only one parent at a time.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.fenriro.sdk.core.data.ViewProvider
import com.fenriro.sdk.veui.R

internal class LottieThumbLoadingViewProvider : ViewProvider {

    private var animationView: LottieAnimationView? = null

    override fun provideView(context: Context): LottieAnimationView {
        return animationView ?: buildView(context)
    }

    private fun buildView(context: Context): LottieAnimationView {
        return LottieAnimationView(context).apply {
            setAnimation(R.raw.thumbs_loading_animation)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            setRepeatCount(ValueAnimator.INFINITE)
            // FIT_XY stretches the animation to fill the view bounds without keeping its aspect
            // ratio.
            scaleType = ImageView.ScaleType.FIT_XY
            playAnimation()
        }.also {
            animationView = it
        }
    }
}
