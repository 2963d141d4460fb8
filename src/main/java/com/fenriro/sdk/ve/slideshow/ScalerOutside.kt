/*
 * Fits a slide so that it covers the whole frame, centred, with the overflow cropped.
 */
package com.fenriro.sdk.ve.slideshow

import android.graphics.RectF
import android.util.Size

/** The picture covers the frame. */
class ScalerOutside : Scaler {
    /**
     * For example, 400x300 into 200x200 takes max(0.5, 0.667) = 0.667, giving a rect of about
     * -33..233 by 0..200.
     */
    override fun scale(imageSize: Size, frameSize: Size): RectF =
        centered(imageSize, frameSize, outsideScale(imageSize, frameSize))
}
