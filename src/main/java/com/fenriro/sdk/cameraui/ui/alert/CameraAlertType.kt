package com.fenriro.sdk.cameraui.ui.alert

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.domain.AlertType

/**
 * Confirmation dialogs of the camera screen: deleting the last clip, and the advice to use
 * headphones while recording over a picture-in-picture video.
 */
enum class CameraAlertType(
    @StringRes override val messageResId: Int,
    @AttrRes override val iconResId: Int,
    @StringRes override val descriptionResId: Int,
    @StringRes override val positiveTextResId: Int,
    @StringRes override val negativeTextResId: Int
) : AlertType {
    DELETE_VIDEO(
        R.string.alert_delete_video_message,
        R.attr.alert_camera_delete_video,
        R.string.alert_delete_video_desc,
        R.string.alert_delete_video_positive,
        R.string.alert_delete_video_negative
    ),
    PIP_HEADPHONES(
        R.string.alert_pip_headphones_message,
        R.attr.alert_pip_use_headphones,
        R.string.alert_pip_headphones_desc,
        R.string.alert_pip_headphones_positive,
        R.string.alert_no_button
    )
}
