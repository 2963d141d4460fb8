/*
 * Supplies the pop-up dialog provider as an EditorBackDialogProvider, creating a new instance on
 * each call and ignoring the scope and parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.veui.ui.editor.EditorBackDialogProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PopUpDialogProviderFactory : (Scope, ParametersHolder) -> PopUpDialogProvider {
    override fun invoke(scope: Scope, params: ParametersHolder): PopUpDialogProvider = EditorBackDialogProvider()
}
