package com.fenriro.sdk.cameraui.ui.alert

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.fenriro.sdk.cameraui.R

/**
 * Content of the camera reset dialog: title, icon (a theme attribute), description and the texts
 * of its three buttons.
 */
enum class ResetAlertType(
    @StringRes val messageResId: Int,
    @AttrRes val iconResId: Int,
    @StringRes val descriptionResId: Int,
    @StringRes val startOverTextResId: Int,
    @StringRes val resetTextResId: Int,
    @StringRes val cancelTextResId: Int
) {
    RESET_ALL(
        R.string.alert_reset_all_message,
        R.attr.alert_camera_reset_all,
        R.string.alert_reset_all_desc,
        R.string.alert_reset_all_start_over,
        R.string.alert_reset_all_positive,
        R.string.alert_reset_all_negative
    )
}
