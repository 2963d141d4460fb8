package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.LayoutWaitDialogBinding

/**
 * Full-size overlay shown while a long operation runs: the screen behind it is blurred, a
 * progress image (theme attribute wait_dialog_throbber_bg) is shown in the middle, and touches do
 * not reach the views below. An animated image runs only while the overlay is shown.
 */
class WaitDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = LayoutWaitDialogBinding.inflate(LayoutInflater.from(context), this)

    init {
        val typedValue = TypedValue()
        if (context.theme.resolveAttribute(R.attr.wait_dialog_throbber_bg, typedValue, true) &&
            typedValue.resourceId != 0
        ) {
            binding.waitDialogImageView.setImageResource(typedValue.resourceId)
        }
        // Consumes the touches, so the screen below cannot be used while waiting.
        isClickable = true
        isFocusable = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateProgressAnimation()
    }

    override fun onDetachedFromWindow() {
        (binding.waitDialogImageView.drawable as? Animatable)?.stop()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateProgressAnimation()
    }

    private fun updateProgressAnimation() {
        // The View constructor may report visibility before the binding exists.
        @Suppress("SENSELESS_COMPARISON")
        if (binding == null) {
            return
        }
        val animatable = binding.waitDialogImageView.drawable as? Animatable ?: return
        if (isAttachedToWindow && isShown) {
            if (!animatable.isRunning) {
                animatable.start()
            }
        } else {
            animatable.stop()
        }
    }
}
