package com.fenriro.sdk.cameraui.domain

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * An action a picture-in-picture layout offers, shown as an icon with a title.
 */
interface PipLayoutAction {
    @get:DrawableRes
    val iconRes: Int

    @get:StringRes
    val stringRes: Int
}
