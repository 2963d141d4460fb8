/*
 * Koin definition that supplies CameraTimerStateProvider as a DefaultTimerStateProvider, created
 * on each call with no dependencies taken from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.ve.flow.provider.DefaultTimerStateProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraTimerStateProviderDefinition :
    Function2<Scope, ParametersHolder, CameraTimerStateProvider> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraTimerStateProvider {
        return DefaultTimerStateProvider()
    }
}
