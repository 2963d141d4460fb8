package com.fenriro.sdk.core.domain

import androidx.annotation.AttrRes
import androidx.annotation.StringRes

/**
 * Content of a confirmation dialog: title, icon, description and the two button texts.
 */
interface AlertType {
    @get:StringRes
    val messageResId: Int

    /**
     * Theme attribute that holds the icon drawable.
     */
    @get:AttrRes
    val iconResId: Int

    @get:StringRes
    val descriptionResId: Int

    @get:StringRes
    val positiveTextResId: Int

    @get:StringRes
    val negativeTextResId: Int
}
