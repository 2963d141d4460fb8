package com.fenriro.sdk.ve.ext

import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.watermark.WatermarkAlignment
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder
import java.util.Stack

/**
 * New effects with the watermark that [watermarkBuilder] makes drawn over everything else on the
 * whole video, placed by [alignment]; these effects stay as they are. Without a watermark picture
 * the effects are returned unchanged.
 */
fun Effects.withWatermark(watermarkBuilder: WatermarkBuilder, alignment: WatermarkAlignment): Effects {
    val watermark = watermarkBuilder.build(alignment) ?: return this
    return Effects(
        Stack<VisualTimedEffect>().apply {
            addAll(visualStack)
            add(VisualTimedEffect(watermark))
        },
        Stack<SpeedTimedEffect>().apply { addAll(speedStack) },
        Stack<VisualTimedEffect>().apply { addAll(autocutStack) }
    )
}
