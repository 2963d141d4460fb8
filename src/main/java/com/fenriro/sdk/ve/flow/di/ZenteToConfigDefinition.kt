/*
 * Koin definition that returns a ZenteToConfig built with its default constructor, with no lookups
 * in the scope.
 */
package com.fenriro.sdk.ve.flow.di

import editor.music.ZenteToConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ZenteToConfigDefinition : Function2<Scope, ParametersHolder, ZenteToConfig> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ZenteToConfig {
        return ZenteToConfig()
    }
}
