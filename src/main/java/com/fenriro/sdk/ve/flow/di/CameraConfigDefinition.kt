/*
 * Koin definition that returns a CameraConfig built with its default constructor, with no lookups
 * in the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraConfigDefinition :
    Function2<Scope, ParametersHolder, CameraConfig> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraConfig {
        return CameraConfig()
    }
}
