/*
 * Supplies a GifMaker wrapped around the FFmpeg instance resolved from the Koin scope; the
 * parameters are not read.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.GifMaker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GifMakerDefinition : Function2<Scope, ParametersHolder, GifMaker> {
    override fun invoke(scope: Scope, params: ParametersHolder) = GifMaker(scope.get<FFmpeg>())
}
