/*
 * Creates an InterestLoader with no dependencies; as a single, Koin builds it once and then shares
 * it.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.InterestLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_21 : (Scope, ParametersHolder) -> InterestLoader {

    override fun invoke(scope: Scope, parameters: ParametersHolder): InterestLoader = InterestLoader()
}
