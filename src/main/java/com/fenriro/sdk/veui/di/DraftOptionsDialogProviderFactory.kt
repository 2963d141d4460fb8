/*
 * Supplies the draft options dialog as a PopUpDialogProvider built without dependencies.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.veui.ui.drafts.DraftOptionsDialogProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Each call constructs a new provider, and the parameters are ignored.
 */
internal val DraftOptionsDialogProviderFactory: (Scope, ParametersHolder) -> PopUpDialogProvider = { _: Scope, _: ParametersHolder ->
    DraftOptionsDialogProvider()
}
