/*
 * Variant of TitledImageView that keeps the description to one line, ending with an ellipsis.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet

class TitledImageViewOneLine @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TitledImageView(context, attrs, defStyle) {

    /**
     * Runs after the parent's init, so END replaces any marquee ellipsis set by attributes.
     */
    init {
        binding.titledImageText.apply {
            setLines(1)
            ellipsize = TextUtils.TruncateAt.END
        }
    }
}
