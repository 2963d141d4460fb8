package com.fenriro.sdk.veui.ui

import androidx.annotation.ColorRes
import com.fenriro.sdk.veui.domain.jallalio.JallaLioColor

/**
 * Colors offered for text on video, as color resources, and the color paired with a picked one.
 */
class JallaLioColorProvider {

    @ColorRes
    val defaultForegroundColorResource: Int = JallaLioColor.DEFAULT_FOREGROUND.colorRes

    val textColorResourcesList: List<Int> = JallaLioColor.availableColors.map { it.colorRes }

    /**
     * The color that goes with [colorRes]: its background when [isForForeground] (the picked color
     * is the text's), else its text color. An unknown resource counts as the default foreground.
     */
    @ColorRes
    fun findColorResource(@ColorRes colorRes: Int, isForForeground: Boolean): Int =
        JallaLioColor.findByColor(colorRes, JallaLioColor.DEFAULT_FOREGROUND)
            .getPairColor(isForForeground)
            .colorRes
}
