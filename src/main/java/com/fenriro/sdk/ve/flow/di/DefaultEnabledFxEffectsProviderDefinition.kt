/*
 * Koin definition for the EnabledEffectsProvider binding. Each invocation builds a new
 * DefaultEnabledFxEffectsProvider and uses neither the resolving scope nor any passed parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.EnabledEffectsProvider
import com.fenriro.sdk.ve.flow.provider.DefaultEnabledFxEffectsProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefaultEnabledFxEffectsProviderDefinition : Function2<Scope, ParametersHolder, EnabledEffectsProvider> {
    override fun invoke(scope: Scope, params: ParametersHolder): EnabledEffectsProvider {
        return DefaultEnabledFxEffectsProvider()
    }
}
