package com.fenriro.sdk.ve.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Scale type of a video.
 */
sealed class VideoScaleType : Parcelable {
    /**
     * The video is scaled to fit inside the frame and centered.
     */
    @Parcelize
    data class CenterInside(
        /**
         * How to fill the empty area around the video.
         */
        val backgroundType: VideoBackgroundType
    ) : VideoScaleType()

    /**
     * The video is scaled to fill the frame and centered.
     */
    @Parcelize
    object CenterCrop : VideoScaleType()
}
