/*
 * Supplies an EmptyThemeProvider as the ThemeProvider, which the AutoCut themes repository
 * receives. The scope and parameters are not used.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.ve.domain.EmptyThemeProvider
import org.koin.core.parameter.ParametersHolder

object ThemeProviderDefinition :
    (Scope, ParametersHolder) -> ThemeProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ThemeProvider =
        EmptyThemeProvider()
}
