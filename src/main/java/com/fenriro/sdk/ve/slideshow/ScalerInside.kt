package com.fenriro.sdk.ve.slideshow

import android.graphics.RectF
import android.util.Size

/** The whole picture inside the frame. */
class ScalerInside : Scaler {
    override fun scale(imageSize: Size, frameSize: Size): RectF =
        centered(imageSize, frameSize, insideScale(imageSize, frameSize))
}
