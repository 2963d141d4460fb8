package com.fenriro.sdk.ve.data.aspect

import android.os.Parcelable
import com.fenriro.sdk.core.AspectRatio

/**
 * An aspect the video can be made in.
 */
interface AspectSettings : Parcelable {
    val aspectRatio: AspectRatio
}
