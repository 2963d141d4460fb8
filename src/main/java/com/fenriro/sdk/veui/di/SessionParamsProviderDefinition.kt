/*
 * Serves the SessionParamsProvider binding with the scope's EditorSessionHelper instead of
 * building a separate object.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.veui.data.EditorSessionHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SessionParamsProviderDefinition :
        Function2<Scope, ParametersHolder, SessionParamsProvider> {

    override fun invoke(scope: Scope, params: ParametersHolder): SessionParamsProvider {
        // The declared return type requires EditorSessionHelper to implement
        // SessionParamsProvider.
        return scope.get<EditorSessionHelper>()
    }

}
