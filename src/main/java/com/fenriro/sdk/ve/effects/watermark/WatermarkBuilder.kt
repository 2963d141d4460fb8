package com.fenriro.sdk.ve.effects.watermark

import com.fenriro.sdk.core.effects.VisualEffectDrawable

/**
 * Makes the watermark effect that is drawn over a whole exported video.
 */
interface WatermarkBuilder {

    /**
     * The watermark placed by [alignment], or null when there is no watermark to draw.
     */
    fun build(alignment: WatermarkAlignment): VisualEffectDrawable?
}
