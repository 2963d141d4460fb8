package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that can be locked to its current image: in the permanent state new images are
 * ignored, e.g. a control keeps its fixed icon when the state icons change.
 */
class PermanentImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var isPermanent = false

    /**
     * True keeps the image shown now; false lets later images replace it again.
     */
    fun setPermanentState(permanent: Boolean) {
        isPermanent = permanent
    }

    override fun setImageResource(resId: Int) {
        if (!isPermanent) {
            super.setImageResource(resId)
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        if (!isPermanent) {
            super.setImageDrawable(drawable)
        }
    }

    override fun setImageURI(uri: Uri?) {
        if (!isPermanent) {
            super.setImageURI(uri)
        }
    }
}
