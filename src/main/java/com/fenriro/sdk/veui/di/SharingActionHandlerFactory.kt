/*
 * Creates a SharingActionHandler without dependencies, ignoring the scope and the parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val SharingActionHandlerFactory = { _: Scope, _: ParametersHolder ->
    SharingActionHandler()
}
