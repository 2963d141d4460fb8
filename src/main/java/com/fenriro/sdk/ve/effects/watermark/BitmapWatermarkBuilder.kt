package com.fenriro.sdk.ve.effects.watermark

import com.fenriro.sdk.core.effects.VisualEffectDrawable

/**
 * Builds the watermark from the image of [bitmapProvider], asked anew for each build.
 */
class BitmapWatermarkBuilder(
    private val bitmapProvider: WatermarkProvider
) : WatermarkBuilder {

    override fun build(alignment: WatermarkAlignment): VisualEffectDrawable? =
        bitmapProvider.getWatermarkBitmap()?.let { WatermarkDrawable(it, alignment) }
}
