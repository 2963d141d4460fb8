/*
 * Supplies the MediaSizeResolver as a VideoEditorSizeResolver built on the scope's
 * AspectRatioProvider, the same type the AR effect player provider definition also receives
 * directly.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.ve.domain.VideoEditorSizeResolver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MediaSizeResolverDefinition :
    Function2<Scope, ParametersHolder, MediaSizeResolver> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ) = VideoEditorSizeResolver(scope.get<AspectRatioProvider>())
}
