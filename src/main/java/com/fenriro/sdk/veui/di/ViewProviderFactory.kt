/*
 * Supplies LottieThumbLoadingViewProvider as the ViewProvider binding, constructing a fresh
 * instance on every call without using the scope or parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.ViewProvider
import com.fenriro.sdk.veui.ui.trimmer.LottieThumbLoadingViewProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewProviderFactory : (Scope, ParametersHolder) -> ViewProvider {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewProvider = LottieThumbLoadingViewProvider()
}
