/*
 * Supplies a WatermarkProvider as an anonymous object whose getWatermarkBitmap always returns
 * null, so no bitmap ever comes from this definition.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import android.graphics.Bitmap
import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import org.koin.core.parameter.ParametersHolder

object WatermarkProviderDefinition :
    (Scope, ParametersHolder) -> WatermarkProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): WatermarkProvider =
        object : WatermarkProvider {
            override fun getWatermarkBitmap(): Bitmap? = null
        }
}
