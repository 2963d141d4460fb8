/*
 * Koin definition that creates a CameraFacingManager from two dependencies resolved from the scope
 * by their inferred parameter types.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraFacingManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val CameraFacingManagerDefinition: (Scope, ParametersHolder) -> CameraFacingManager =
    { scope, parameters ->
        CameraFacingManager(scope.get(), scope.get())
    }
