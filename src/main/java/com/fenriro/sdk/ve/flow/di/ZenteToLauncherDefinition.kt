/*
 * Koin definition that supplies ZenteToLauncher as a new TimelineZenteToLauncher on each call,
 * without lookups in the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.music.TimelineZenteToLauncher
import com.fenriro.sdk.veui.data.ZenteToLauncher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ZenteToLauncherDefinition :
    Function2<Scope, ParametersHolder, ZenteToLauncher> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ZenteToLauncher {
        // With no constructor arguments, creation cannot fail because of a missing dependency.
        return TimelineZenteToLauncher()
    }
}
