package com.fenriro.sdk.ve.slideshow

import android.graphics.RectF
import android.util.Size

/** The mean of the inside and outside scales: some crop, some bars. */
class ScalerBalanced : Scaler {
    override fun scale(imageSize: Size, frameSize: Size): RectF =
        centered(imageSize, frameSize, (insideScale(imageSize, frameSize) + outsideScale(imageSize, frameSize)) / 2f)
}
