/*
 * A record button that shows either a default or a recording icon and background, and tells a
 * RecordingCallback when to start or stop. A click reads isRecording but never changes it, so the
 * owner must call setState after reacting to the callback. With an AnimationProvider set, a click
 * first hides the icon, shows the provider's view and runs its animation, and animatorCallback
 * later re-enables the button.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import app.ui.binding.ImageButtonBinding
import resources.R

@SuppressLint("CustomViewStyleable")
class VoiceRecordingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Passing this as the parent attaches the inflated layout directly to this FrameLayout.
     */
    private val binding: ImageButtonBinding = ImageButtonBinding.inflate(LayoutInflater.from(context), this)
    private val defIconResId: Int
    private val recordIconResId: Int
    private val defBgResId: Int
    private val recordBgResId: Int
    private val buttonWidth: Int
    private val buttonHeight: Int
    /**
     * While null, a click reports onRecordStart at once, with no animation.
     */
    private var animationProvider: AnimationProvider? = null
    private var timerView: View? = null

    var callback: RecordingCallback? = null
    var isRecording = false

    /**
     * Start is reported only from onAnimationEnd, so a cancelled animation restores the button
     * without calling onRecordStart.
     */
    private val animatorCallback = object : AnimatorCallback {
        override fun onAnimationStart(animation: Animator) {
            binding.imageView.visibility = View.INVISIBLE
        }

        override fun onAnimationCancel(animation: Animator) {
            resetState()
        }

        override fun onAnimationEnd(animation: Animator) {
            callback?.onRecordStart()
            resetState()
        }
    }

    /**
     * Undoes the click-time changes: it re-enables clicks, hides the timer view and shows the icon
     * again.
     */
    private fun resetState() {
        isEnabled = true
        timerView?.visibility = View.INVISIBLE
        binding.imageView.visibility = View.VISIBLE
    }

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.VoiceRecordingButton)
        defIconResId = array.getResourceId(
            R.styleable.VoiceRecordingButton_veUiDefIcon,
            com.fenriro.sdk.core.ui.R.drawable.ic_default
        )
        defBgResId = array.getResourceId(
            R.styleable.VoiceRecordingButton_veUiDefBackground,
            com.fenriro.sdk.core.ui.R.drawable.ic_default
        )
        recordIconResId = array.getResourceId(
            R.styleable.VoiceRecordingButton_veUiRecordIcon,
            com.fenriro.sdk.veui.R.drawable.ic_player_action_pause
        )
        recordBgResId = array.getResourceId(
            R.styleable.VoiceRecordingButton_veUiRecordBackground,
            com.fenriro.sdk.core.ui.R.drawable.ic_default
        )
        // When the attribute is absent, WRAP_CONTENT (-2) is returned unchanged and becomes the
        // icon's layout size rather than a pixel size.
        buttonWidth = array.getDimensionPixelSize(R.styleable.VoiceRecordingButton_veUiBtnWidth, LayoutParams.WRAP_CONTENT)
        buttonHeight =
            array.getDimensionPixelSize(R.styleable.VoiceRecordingButton_veUiBtnHeight, LayoutParams.WRAP_CONTENT)
        // Every attribute must be read before this call, because the TypedArray cannot be used
        // after it is recycled.
        array.recycle()

        setBackgroundResource(defBgResId)
        binding.imageView.setImageResource(defIconResId)
        // Replaces the inflated icon size with the styled dimensions.
        val params: ViewGroup.LayoutParams = binding.imageView.layoutParams.apply {
            width = buttonWidth
            height = buttonHeight
        }
        binding.imageView.layoutParams = params
        setupClickListener()
    }

    private fun setupClickListener() {
        setOneFirePerIntervalClickListener {
            if (isRecording) {
                callback?.onRecordStop()
            } else {
                if (animationProvider == null) {
                    callback?.onRecordStart()
                } else {
                    // Disabling the button blocks further clicks until resetState runs from
                    // animatorCallback.
                    isEnabled = false
                    binding.imageView.visibility = View.INVISIBLE
                    timerView?.visibility = View.VISIBLE
                    animationProvider?.animate()
                }
            }
        }
    }

    /**
     * Cancels any running provider animation; the button is restored only if the provider reports
     * the cancel to animatorCallback.
     */
    fun cancelTimerAnimation() {
        animationProvider?.cancel()
    }

    fun cancelTimer() {
        animationProvider?.cancel()
    }

    /**
     * This is the only method here that sets isRecording, and it swaps the background and the icon
     * together.
     */
    fun setState(isRecording: Boolean) {
        this.isRecording = isRecording
        setBackgroundResource(if (isRecording) recordBgResId else defBgResId)
        binding.imageView.setImageResource(if (isRecording) recordIconResId else defIconResId)
    }

    /**
     * Registers animatorCallback with the provider and adds the provider's view as a child;
     * passing null makes clicks start recording directly again.
     */
    fun setTimerAnimationProvider(provider: AnimationProvider?) {
        animationProvider = provider
        timerView = provider?.provideView(context)
        provider?.setCallback(animatorCallback)
        timerView?.let { addView(it) }
    }

    interface RecordingCallback {
        fun onRecordStart()
        fun onRecordStop()
    }
}
