/*
 * Supplies the LoadingDialogProvider binding with an EditorLoadingDialogProvider that has no
 * dependencies; because it is registered as a single, Koin keeps and shares one instance.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.loading.EditorLoadingDialogProvider
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_1 : (Scope, ParametersHolder) -> LoadingDialogProvider {

    override fun invoke(scope: Scope, parameters: ParametersHolder): LoadingDialogProvider = EditorLoadingDialogProvider()
}
