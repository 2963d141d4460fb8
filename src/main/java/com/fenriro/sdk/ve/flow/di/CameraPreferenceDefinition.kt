package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraPreference
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** used by CameraFacingManager */
internal val CameraPreferenceDefinition: (Scope, ParametersHolder) -> CameraPreference =
    { scope, parameters ->
        CameraPreference(scope.get())
    }
