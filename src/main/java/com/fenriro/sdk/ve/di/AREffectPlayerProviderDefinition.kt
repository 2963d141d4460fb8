/*
 * Supplies the AR effect player provider as a SimpleEffectPlayerManager built from three
 * collaborators fetched out of the Koin scope.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.SimpleEffectPlayerManager
import com.fenriro.sdk.core.domain.AspectRatioProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AREffectPlayerProviderDefinition :
    Function2<Scope, ParametersHolder, AREffectPlayerProvider> {
    /**
     * The parameters are ignored, and each get throws if its type has no definition in the scope.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) =
        SimpleEffectPlayerManager(
            scope.get<MediaSizeResolver>(),
            scope.get<MediaResolutionProvider>(),
            scope.get<AspectRatioProvider>()
        )
}
