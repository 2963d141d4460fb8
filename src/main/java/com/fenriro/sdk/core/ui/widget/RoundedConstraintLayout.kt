package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.core.ui.R

/**
 * ConstraintLayout whose children are clipped to a rectangle with rounded corners of
 * constraintCornerRadius.
 */
class RoundedConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var cornerRadius: Float = 0F

    init {
        context.obtainStyledAttributes(attrs, R.styleable.RoundedConstraintLayout, defStyleAttr, 0).apply {
            cornerRadius = getDimension(R.styleable.RoundedConstraintLayout_constraintCornerRadius, 0F)
            recycle()
        }
        outlineProvider = RoundedOutlineProvider { cornerRadius }
        clipToOutline = true
    }
}
