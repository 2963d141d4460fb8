/*
 * Parcelable choice of video background: plain black, or blur with a percent amount.
 */
package com.fenriro.sdk.ve.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class VideoBackgroundType : Parcelable {
    @Parcelize
    object Black : VideoBackgroundType()

    @Parcelize
    data class Blur(val percent: Float) : VideoBackgroundType()
}
