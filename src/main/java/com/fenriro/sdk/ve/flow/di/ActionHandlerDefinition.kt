/*
 * Koin definition for the ActionHandler binding: each call ignores both the scope and the
 * parameters and returns a new ActionPerIntervalHandler.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.ActionPerIntervalHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ActionHandlerDefinition : Function2<Scope, ParametersHolder, ActionHandler> {
    override fun invoke(scope: Scope, params: ParametersHolder): ActionHandler {
        return ActionPerIntervalHandler()
    }
}
