/*
 * Multiplies all eight render parameters of a RectParams by one factor; for an effect whose render
 * params provider is not RectParams, nothing changes. The buffer is rewound after the bulk read so
 * later reads start from the beginning.
 */
package com.fenriro.sdk.export.internal

import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import java.nio.Buffer

fun VisualTimedEffect.scaleRectParams(scale: Float) = (drawable.renderParamsProvider as? RectParams)?.apply {
    scaleRectParams(scale)
}

fun RectParams.scaleRectParams(scale: Float) {
    val params = renderParams
    val originalParams = FloatArray(params.capacity())
    params.get(originalParams)
    (params as Buffer).rewind()
    val scaledParams = originalParams.map { it * scale }.toFloatArray()
    set(
        scaledParams[0],
        scaledParams[1],
        scaledParams[2],
        scaledParams[3],
        scaledParams[4],
        scaledParams[5],
        scaledParams[6],
        scaledParams[7]
    )
}
