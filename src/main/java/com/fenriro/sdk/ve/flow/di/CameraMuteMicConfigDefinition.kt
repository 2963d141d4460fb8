package com.fenriro.sdk.ve.flow.di

import koinscope.Scope

import com.fenriro.sdk.cameraui.domain.CameraMuteMicConfig

import koinparameter.ParametersHolder

internal object CameraMuteMicConfigDefinition :
    ((Scope, ParametersHolder) -> CameraMuteMicConfig) by {
    /**
     * Built from its default constructor; scope and parameters go unread.
     */
    scope, params ->
    CameraMuteMicConfig()
}
