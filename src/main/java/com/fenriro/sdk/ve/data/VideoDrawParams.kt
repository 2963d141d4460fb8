/*
 * Parcelable scale type and crop rectangle in 0..1 coordinates, by default the full frame; the
 * default instance comes from Koin, which must already provide one.
 */
package com.fenriro.sdk.ve.data

import android.graphics.RectF
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.koin.java.KoinJavaComponent

@Parcelize
data class VideoDrawParams(
    val scaleType: VideoScaleType,
    val normalizedCropRect: RectF = RectF(0f, 0f, 1f, 1f)
) : Parcelable {

    companion object {
        @JvmStatic
        fun getDefault(): VideoDrawParams = DEFAULT

        /**
         * Resolved from Koin on every read, not cached here.
         */
        val DEFAULT: VideoDrawParams
            get() = KoinJavaComponent.get(VideoDrawParams::class.java)
    }
}
