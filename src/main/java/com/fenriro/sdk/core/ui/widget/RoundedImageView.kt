package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import com.fenriro.sdk.core.ui.R

/**
 * Image view whose picture and background are clipped to a rectangle with corners of the given
 * radius (attribute `radius`).
 */
class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var radius: Float = 0F

    init {
        context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyleAttr, 0).apply {
            radius = getDimension(R.styleable.RoundedImageView_radius, 0F)
            recycle()
        }
        outlineProvider = RoundedOutlineProvider { radius }
        clipToOutline = true
    }
}

/**
 * Outline of the whole view with rounded corners; the radius is read on each outline update.
 */
internal class RoundedOutlineProvider(private val radius: () -> Float) : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius())
    }
}
