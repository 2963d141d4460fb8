package com.fenriro.sdk.ve.effects.watermark

import android.graphics.Bitmap

/**
 * Supplies the image stamped on exported videos.
 */
interface WatermarkProvider {

    /**
     * The image, or null for no watermark.
     */
    fun getWatermarkBitmap(): Bitmap?
}
