/*
 * Binds InteractionOnVideoAppearanceParamsProvider to a new instance of itself with no
 * dependencies; as a single, it is created on first request and shared afterwards.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_25 : (Scope, ParametersHolder) -> InteractionOnVideoAppearanceParamsProvider {

    override fun invoke(scope: Scope, parameters: ParametersHolder): InteractionOnVideoAppearanceParamsProvider = InteractionOnVideoAppearanceParamsProvider()
}
