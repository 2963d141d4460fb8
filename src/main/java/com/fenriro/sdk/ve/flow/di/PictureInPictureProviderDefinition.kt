/*
 * Provides the picture-in-picture provider as an ExoPlayerPictureInPictureProvider, constructed
 * without any dependencies from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.ve.pip.ExoPlayerPictureInPictureProvider
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PictureInPictureProviderDefinition : Lambda<PictureInPictureProvider>(2),
    Function2<Scope, ParametersHolder, PictureInPictureProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PictureInPictureProvider {
        // Callers see only the PictureInPictureProvider interface, so the ExoPlayer-backed type
        // stays hidden from them.
        return ExoPlayerPictureInPictureProvider()
    }
}
