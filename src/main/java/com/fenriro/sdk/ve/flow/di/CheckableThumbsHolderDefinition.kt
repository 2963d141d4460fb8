package com.fenriro.sdk.ve.flow.di

import koinscope.Scope

import com.fenriro.sdk.cameraui.data.CheckableThumbsHolder

import koinparameter.ParametersHolder

import koinqualifier.named

internal object CheckableThumbsHolderDefinition :
    ((Scope, ParametersHolder) -> CheckableThumbsHolder) by {
    /**
     * The dispatcher comes from the "ioDispatcher" qualifier, so an unqualified dispatcher binding
     * will not match.
     */
    scope, params ->
    CheckableThumbsHolder(
        simpleMediaDataProvider = scope.get(),
        ioDispatcher = scope.get(named("ioDispatcher"))
    )
}
