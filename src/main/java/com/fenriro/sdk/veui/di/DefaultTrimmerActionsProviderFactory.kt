/*
 * Binds TrimmerActionsProvider to DefaultTrimmerActionsProvider, which needs nothing from the
 * scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.trimmer.DefaultTrimmerActionsProvider
import com.fenriro.sdk.veui.ui.trimmer.TrimmerActionsProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The declared function type exposes only the interface to whoever holds this factory.
 */
internal val DefaultTrimmerActionsProviderFactory: (Scope, ParametersHolder) -> TrimmerActionsProvider = { _: Scope, _: ParametersHolder ->
    DefaultTrimmerActionsProvider()
}
