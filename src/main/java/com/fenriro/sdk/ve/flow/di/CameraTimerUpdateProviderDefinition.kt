/*
 * Binds CameraTimerUpdateProvider to a new EmptyCameraTimerUpdateProvider on each invocation of
 * the lambda; neither the scope nor the parameters are read.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.ve.flow.provider.EmptyCameraTimerUpdateProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val CameraTimerUpdateProviderDefinition: (Scope, ParametersHolder) -> CameraTimerUpdateProvider =
    { scope, parameters: ParametersHolder ->
        EmptyCameraTimerUpdateProvider()
    }
