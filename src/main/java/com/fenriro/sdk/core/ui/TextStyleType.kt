/*
 * None has id 0, and each Style carries its own id and a drawable preview resource.
 */
package com.fenriro.sdk.core.ui

import androidx.annotation.DrawableRes

internal sealed class TextStyleType(open val id: Long) {
    object None : TextStyleType(0L)
    data class Style(override val id: Long, @DrawableRes val textStylePreview: Int) :
        TextStyleType(id)
}
