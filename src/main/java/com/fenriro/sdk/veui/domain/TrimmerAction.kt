package com.fenriro.sdk.veui.domain

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.veui.R

/**
 * Actions of the trimmer on the selected clip, with their icon and label.
 */
enum class TrimmerAction(
    @DrawableRes val iconResId: Int,
    @StringRes val nameResId: Int
) {
    ROTATE(R.drawable.ic_trimmer_rotate, R.string.trimmer_action_rotate),
    SPLIT(R.drawable.ic_trimmer_split, R.string.trimmer_action_split),
    TRIM(R.drawable.ic_trimmer_trim, R.string.trimmer_action_trim),
    DELETE(R.drawable.ic_delete, R.string.trimmer_action_delete),
    ADJUST_VOLUME(R.drawable.ic_volume, R.string.trimmer_action_volume)
}
