/*
 * Binds JallaLioColorProvider to a plain instance of the same class.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.JallaLioColorProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Registered as a single, so Koin invokes this once and reuses the result.
 */
internal object VeUiSdkKoinModuleModule1_24 : (Scope, ParametersHolder) -> JallaLioColorProvider {

    /**
     * No dependencies; each call yields a new JallaLioColorProvider.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): JallaLioColorProvider = JallaLioColorProvider()
}
