/*
 * Koin definition that returns a new CameraMuteMicConfig with default arguments and uses neither
 * the scope nor parameters.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.scope.Scope

import com.fenriro.sdk.cameraui.domain.CameraMuteMicConfig

import org.koin.core.parameter.ParametersHolder

internal object CameraMuteMicConfigDefinition :
    ((Scope, ParametersHolder) -> CameraMuteMicConfig) by {
    scope, params ->
    CameraMuteMicConfig()
}
