/*
 * Koin definition that builds a CheckableThumbsHolder from the scope's media data provider and the
 * dispatcher registered under the ioDispatcher qualifier. The passed parameters are unused.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.scope.Scope

import com.fenriro.sdk.cameraui.data.CheckableThumbsHolder

import org.koin.core.parameter.ParametersHolder

import org.koin.core.qualifier.named

internal object CheckableThumbsHolderDefinition :
    ((Scope, ParametersHolder) -> CheckableThumbsHolder) by {
    scope, params ->
    CheckableThumbsHolder(
        simpleMediaDataProvider = scope.get(),
        ioDispatcher = scope.get(named("ioDispatcher"))
    )
}
