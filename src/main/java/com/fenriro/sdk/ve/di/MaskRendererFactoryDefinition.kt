/*
 * Builds the mask renderer factory, returned as the IMaskRendererFactory interface, from the
 * shared AR effect player provider and media size resolver. If either has no definition, Koin's
 * get throws when the factory is first requested.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.render.MaskRenderFactory
import org.koin.core.parameter.ParametersHolder

object MaskRendererFactoryDefinition :
    (Scope, ParametersHolder) -> IMaskRendererFactory {
    override fun invoke(scope: Scope, parameters: ParametersHolder): IMaskRendererFactory =
        MaskRenderFactory(
            arPlayerProvider = scope.get<AREffectPlayerProvider>(),
            mediaSizeResolver = scope.get<MediaSizeResolver>(),
        )
}
