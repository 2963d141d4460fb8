package com.fenriro.sdk.core.ui.alert

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.parcelize.Parcelize

/**
 * Title of an alert dialog: its text and the icon drawn above it; an icon id of 0 means no icon.
 */
@Parcelize
data class AlertDialogTitleData(
    val title: String,
    @DrawableRes val iconResId: Int
) : Parcelable
