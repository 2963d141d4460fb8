/*
 * Supplies the MediaResolutionProvider as a GLMediaResolutionProvider built on the scope's
 * HardwareClassProvider; the AR effect player provider definition takes it as its second argument.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.core.GLMediaResolutionProvider
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MediaResolutionProviderDefinition :
    Function2<Scope, ParametersHolder, MediaResolutionProvider> {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        GLMediaResolutionProvider(scope.get<HardwareClassProvider>())
}
