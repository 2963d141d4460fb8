/*
 * Resolves the GifDecoderProvider, hands it to VideoEffectsHelper.setGifDecoderProvider and
 * returns Unit, so invoking this also resolves the GifFramesCache it depends on.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.`object`.GifDecoderProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VideoEffectsHelperSetup : Function2<Scope, ParametersHolder, Unit> {
    override fun invoke(scope: Scope, params: ParametersHolder) {
        VideoEffectsHelper.setGifDecoderProvider(scope.get<GifDecoderProvider>())
    }
}
