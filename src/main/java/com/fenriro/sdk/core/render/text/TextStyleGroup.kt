/*
 * Lists the text style groups, each carrying a string resource id.
 */
package com.fenriro.sdk.core.render.text

import com.fenriro.sdk.core.ui.R

enum class TextStyleGroup(val stringResource: Int) {
    BASIC(R.string.text_style_basic),
    MULTICOLOR(R.string.text_style_multicolor),
    GRADIENT(R.string.text_style_gradient)
}
