/*
 * Koin definition that answers requests for a CameraTimerActionProvider with a
 * HandsFreeTimerActionProvider, built without any lookups in the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.domain.HandsFreeTimerActionProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraTimerActionProviderDefinition :
    Function2<Scope, ParametersHolder, CameraTimerActionProvider> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): CameraTimerActionProvider {
        // Each call to invoke constructs a separate instance.
        return HandsFreeTimerActionProvider()
    }
}
