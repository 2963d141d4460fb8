/*
 * Binds the cover provider to the fixed EXTENDED value, ignoring the scope and any parameters
 * passed in.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.CoverProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CoverProviderFactory : (Scope, ParametersHolder) -> CoverProvider {
    override fun invoke(scope: Scope, params: ParametersHolder): CoverProvider = CoverProvider.EXTENDED
}
