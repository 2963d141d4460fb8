/*
 * Hands out the DefaultVideoDecoderFactory value itself rather than constructing one, so every
 * resolution yields the same factory instance.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.DefaultVideoDecoderFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VideoDecoderFactoryDefinition :
    Function2<Scope, ParametersHolder, VideoDecoderFactory> {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        DefaultVideoDecoderFactory
}
