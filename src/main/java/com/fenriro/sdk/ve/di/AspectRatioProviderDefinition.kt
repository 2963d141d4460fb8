/*
 * Supplies a DefaultAspectRatioProvider, which needs no dependencies. The scope and parameters are
 * ignored, and the module's single keeps one instance.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.DefaultAspectRatioProvider
import org.koin.core.parameter.ParametersHolder

object AspectRatioProviderDefinition :
    (Scope, ParametersHolder) -> AspectRatioProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AspectRatioProvider =
        DefaultAspectRatioProvider()
}
