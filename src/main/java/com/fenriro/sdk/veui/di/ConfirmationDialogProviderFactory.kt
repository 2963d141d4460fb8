/*
 * Supplies the confirmation dialog provider binding as a function object; each invocation returns
 * a new EditorConfirmationDialogProvider and ignores both the scope and the parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.alert.EditorConfirmationDialogProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConfirmationDialogProviderFactory : (Scope, ParametersHolder) -> ConfirmationDialogProvider {
    override fun invoke(scope: Scope, params: ParametersHolder) = EditorConfirmationDialogProvider()
}
