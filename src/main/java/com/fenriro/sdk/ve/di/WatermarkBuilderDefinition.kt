/*
 * Supplies the WatermarkBuilder as a BitmapWatermarkBuilder constructed with the WatermarkProvider
 * from the Koin scope; a missing provider definition makes resolution throw.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.effects.watermark.BitmapWatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WatermarkBuilderDefinition : Function2<Scope, ParametersHolder, WatermarkBuilder> {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        BitmapWatermarkBuilder(scope.get<WatermarkProvider>())
}
