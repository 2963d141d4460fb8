/*
 * Supplies VideoDrawParams preset to the CenterInside scale type with a Black background, built
 * anew on each invocation with no scope lookups or parameters.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.data.VideoBackgroundType
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VideoDrawParamsDefinition : Function2<Scope, ParametersHolder, VideoDrawParams> {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        VideoDrawParams(
            VideoScaleType.CenterInside(
                VideoBackgroundType.Black
            )
        )
}
