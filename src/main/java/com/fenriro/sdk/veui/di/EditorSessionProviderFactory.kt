/*
 * Creates an EditorSessionProvider backed by the SessionParamsProvider resolved from the current
 * scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.veui.session.EditorSessionProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The parameters are ignored, and resolution throws if no SessionParamsProvider is bound.
 */
internal val EditorSessionProviderFactory = { scope: Scope, _: ParametersHolder ->
    EditorSessionProvider(
        sessionParamsProvider = scope.get<SessionParamsProvider>()
    )
}
