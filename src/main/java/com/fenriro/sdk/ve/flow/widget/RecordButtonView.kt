/*
 * A circular record control built as a FrameLayout that stacks a ring image under an inner image,
 * both centered. Construction reads the button size and ring drawable from styled attributes and
 * builds both children. The public animate methods swap the inner image to an animated vector
 * resource and pass it to animateView. animateView starts that animation and relays its start and
 * end events to the caller's callbacks. setInnerViewState sets the inner image without animating
 * it.
 */
package com.fenriro.sdk.ve.flow.widget

import android.content.Context
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.fenriro.sdk.ve.flow.R

class RecordButtonView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttrs) {

    private val ringView: AppCompatImageView
    private val innerView: AppCompatImageView

    /**
     * Fallback ring image; init replaces it with the recordButtonRingDrawable attribute when one
     * is set.
     */
    private var ringDrawable: Int = com.fenriro.sdk.core.ui.R.drawable.ic_default

    companion object {
        private const val DEFAULT_SIZE = 0
    }

    init {
        val defaultRingDrawable = ringDrawable
        isFocusable = true
        isClickable = true
        // apply returns the TypedArray itself, so the trailing recycle releases it only after both
        // attributes have been read.
        context.obtainStyledAttributes(attributeSet, R.styleable.RecordButtonView).apply {
            // With DEFAULT_SIZE of 0, a layout that omits recordButtonSize gets 0 by 0 layout
            // params.
            val size = getDimensionPixelSize(R.styleable.RecordButtonView_recordButtonSize, DEFAULT_SIZE)

            layoutParams = ViewGroup.LayoutParams(size, size)
            ringDrawable = getResourceId(
                R.styleable.RecordButtonView_recordButtonRingDrawable,
                defaultRingDrawable
            )
        }.recycle()

        innerView = AppCompatImageView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            // The inner image starts in the same video look that setInnerViewState(true) sets.
            setImageResource(R.drawable.ic_rec_btn_video_recording)
        }

        ringView = AppCompatImageView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            setImageResource(ringDrawable)
        }

        // add views in fixed order: next MUST be on top of previous
        addView(ringView)
        addView(innerView)
    }

    fun animateStartPhotoCapturing() {
        innerView.setImageResource(R.drawable.anim_rec_btn_photo_capturing_start)
        animateView(innerView)
    }

    fun animateStartVideoRecord(onEndCallback: () -> Unit) {
        innerView.setImageResource(R.drawable.anim_rec_btn_video_recording_start)
        animateView(innerView, doOnEnd = onEndCallback)
    }

    fun animateStopPhotoCapturing(onEndCallback: () -> Unit = {}) {
        innerView.setImageResource(R.drawable.anim_rec_btn_photo_capturing_stop)
        animateView(innerView, doOnEnd = onEndCallback)
    }

    /**
     * onEndCallback is called twice per run: with false when the animation starts and with true
     * when it ends.
     */
    fun animateStopVideoRecord(onEndCallback: (Boolean) -> Unit) {
        innerView.setImageResource(R.drawable.anim_rec_btn_video_recording_stop)
        animateView(innerView, doOnStart = { onEndCallback(false) }, doOnEnd = { onEndCallback(true) })
    }

    fun animateTakePhoto(onEndCallback: () -> Unit) {
        innerView.setImageResource(R.drawable.anim_rec_btn_photo_capturing)
        animateView(innerView, doOnEnd = onEndCallback)
    }

    fun setInnerViewState(isVideo: Boolean) {
        if (isVideo) {
            innerView.setImageResource(R.drawable.ic_rec_btn_video_recording)
        } else {
            // The photo state shows the capture animation's resource without starting it.
            innerView.setImageResource(R.drawable.anim_rec_btn_photo_capturing)
        }
    }

    /**
     * Handles both the AndroidX compat and the platform animated vector classes. Any other
     * drawable type matches no branch, so nothing animates and neither callback is ever called.
     */
    private fun animateView(
        view: AppCompatImageView,
        doOnStart: () -> Unit = {},
        doOnEnd: () -> Unit = {}
    ) {
        when (val viewDrawable = view.drawable) {
            is AnimatedVectorDrawableCompat -> {
                // Clearing first drops callbacks left by an earlier run on the same drawable
                // instance, so that run's doOnEnd is not delivered again.
                viewDrawable.clearAnimationCallbacks()
                viewDrawable.registerAnimationCallback(
                    object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable?) {
                            super.onAnimationEnd(drawable)
                            // The caller's end action runs before the callbacks are removed. Only
                            // a later animateView call registers new ones.
                            doOnEnd()
                            (viewDrawable as AnimatedVectorDrawableCompat).clearAnimationCallbacks()
                        }

                        override fun onAnimationStart(drawable: Drawable?) {
                            super.onAnimationStart(drawable)
                            doOnStart()
                        }
                    }
                )
                viewDrawable.start()
            }
            is AnimatedVectorDrawable -> {
                // Mirrors the compat branch for the platform class, with the same clear, register
                // and start order.
                viewDrawable.clearAnimationCallbacks()
                viewDrawable.registerAnimationCallback(
                    object : Animatable2.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable?) {
                            super.onAnimationEnd(viewDrawable)
                            doOnEnd()
                            (viewDrawable as AnimatedVectorDrawable).clearAnimationCallbacks()
                        }

                        override fun onAnimationStart(drawable: Drawable?) {
                            super.onAnimationStart(viewDrawable)
                            doOnStart()
                        }
                    }
                )

                viewDrawable.start()
            }
        }
    }
}
