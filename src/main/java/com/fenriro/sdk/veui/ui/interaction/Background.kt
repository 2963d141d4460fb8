/*
 * A parcelable background fill, given either as one color resource or as a two-color gradient from
 * start to end.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.os.Parcelable
import androidx.annotation.ColorRes
import kotlinx.parcelize.Parcelize

sealed class Background : Parcelable {
    @Parcelize
    data class Solid(@ColorRes val colorResId: Int) : Background()

    @Parcelize
    data class Gradient(
        @ColorRes val startColorResId: Int,
        @ColorRes val endColorResId: Int
    ) : Background()
}
