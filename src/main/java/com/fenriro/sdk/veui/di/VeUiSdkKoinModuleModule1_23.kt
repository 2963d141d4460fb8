/*
 * Builds a MainJallaLioTypefaceProvider from the Context held in the scope; resolution fails
 * unless a Context definition is available there when this is first requested.
 */
package com.fenriro.sdk.veui.di

import android.content.Context
import com.fenriro.sdk.veui.domain.jallalio.MainJallaLioTypefaceProvider
import com.fenriro.sdk.veui.ui.JallaLioTypefaceProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_23 : (Scope, ParametersHolder) -> JallaLioTypefaceProvider {

    override fun invoke(scope: Scope, parameters: ParametersHolder): JallaLioTypefaceProvider = MainJallaLioTypefaceProvider(scope.get(Context::class, null, null))
}
