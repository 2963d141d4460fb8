/*
 * Plays a scale-and-fade pulse on a square view that stays invisible between runs. provideView
 * builds and caches the view. The AnimatorSet is built lazily on the first animateStartExposure or
 * animateCancelExposure and targets whatever view is cached at that moment, so provideView must be
 * called first. The same set is then restarted or cancelled on each call.
 */
package com.fenriro.sdk.ve.flow.provider

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider

class SimpleExposureAnimationProvider : CameraExposureAnimationProvider {

    private var animationView: View? = null

    /**
     * LazyThreadSafetyMode.NONE builds the set without locking, so it should only be touched from
     * one thread.
     */
    private val exposureAnimation: AnimatorSet by lazy(LazyThreadSafetyMode.NONE) {
        exposureAnimation()
    }

    private fun buildView(context: Context): View {
        val exposureView = View(context).apply {
            val d = context.resources.getDimensionPixelSize(com.fenriro.sdk.cameraui.R.dimen.camera_exposure_view_size)
            val lp = ViewGroup.LayoutParams(d, d)

            layoutParams = lp
            // Starts hidden; the animation listener shows it only while the set runs.
            visibility = View.INVISIBLE
        }

        animationView = exposureView

        return exposureView
    }

    private fun exposureAnimation(): AnimatorSet {
        val shrinkAleX: Animator =
            ObjectAnimator.ofFloat(animationView, View.SCALE_X, 1f, 0.25f)
        val shrinkAleY: Animator =
            ObjectAnimator.ofFloat(animationView, View.SCALE_Y, 1f, 0.25f)

        val growAleX: Animator =
            ObjectAnimator.ofFloat(animationView, View.SCALE_X, 0.25f, 0.5f)

        val growAleY: Animator =
            ObjectAnimator.ofFloat(animationView, View.SCALE_Y, 0.25f, 0.5f)

        val firstAnimation = AnimatorSet()
        firstAnimation.playTogether(shrinkAleX, shrinkAleY)
        firstAnimation.duration = 150L

        val secondAnimation = AnimatorSet()
        secondAnimation.playTogether(growAleX, growAleY)
        secondAnimation.interpolator = OvershootInterpolator()
        secondAnimation.duration = 350L

        val workingSet = AnimatorSet()
        // Scale runs from 1 to 0.25 in 150 ms, then overshoots out to 0.5 in 350 ms, so this part
        // lasts 500 ms.
        workingSet.playSequentially(firstAnimation, secondAnimation)

        val transparentAlfa =
            ObjectAnimator.ofFloat(animationView, View.ALPHA, 1f, 0.0f)

        val scaleX: Animator =
            ObjectAnimator.ofFloat(animationView, View.SCALE_X, 0.5f, 1.0f)

        val scaleY: Animator =
            ObjectAnimator.ofFloat(animationView, View.SCALE_Y, 0.5f, 1.0f)

        val thirdAnimation = AnimatorSet()
        thirdAnimation.playTogether(transparentAlfa, scaleX, scaleY)
        thirdAnimation.interpolator = AccelerateInterpolator()
        thirdAnimation.duration = 250L

        val playAnimation = AnimatorSet()
        // The third set waits for both the 1000 ms delay and the 500 ms workingSet, so it starts
        // at 1000 ms and the view holds at half size for 500 ms. The whole pulse ends at 1250 ms.
        playAnimation.play(thirdAnimation).after(1000L).after(workingSet);
        playAnimation.addListener(object : AnimatorListenerAdapter() {
            // Cancel and end both hide the view, so a pulse that is cut short does not stay on
            // screen.
            override fun onAnimationCancel(animation: Animator) {
                animationView?.visibility = View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                animationView?.visibility = View.INVISIBLE
            }

            // Alpha is reset to 1 because the previous run faded it to 0.
            override fun onAnimationStart(animation: Animator) {
                animationView?.apply {
                    alpha = 1f
                    visibility = View.VISIBLE
                }
            }
        })

        return playAnimation
    }

    override fun provideView(context: Context): View {
        return animationView ?: buildView(context)
    }

    override fun animateStartExposure() {
        exposureAnimation.start()
    }

    override fun animateCancelExposure() {
        exposureAnimation.cancel()
    }
}
