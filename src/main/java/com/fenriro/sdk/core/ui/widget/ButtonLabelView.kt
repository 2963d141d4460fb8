package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatTextView

/**
 * The word laid on an image button whose binding keeps it an image (android:labelFor names the
 * button, a sibling; with no android:text, the word is the button's description): before each
 * frame it shows, hides and fades as the button does. It takes no press, so a press on the word
 * reaches the button beneath it.
 */
class ButtonLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /** With no word of its own, the label shows the button's description. */
    private val showsDescription = text.isEmpty()

    private val followButton = ViewTreeObserver.OnPreDrawListener {
        (parent as? View)?.findViewById<View>(labelFor)?.let { button ->
            visibility = if (button.visibility == VISIBLE) VISIBLE else INVISIBLE
            alpha = button.alpha
            val description = button.contentDescription?.toString().orEmpty()
            if (showsDescription && text.toString() != description) text = description
        }
        true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(followButton)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(followButton)
        super.onDetachedFromWindow()
    }
}
