/*
 * Koin definition for the camera timer animation that returns a new
 * DefaultCameraTimerAnimationProvider on each call, without any lookups in the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.ve.flow.provider.DefaultCameraTimerAnimationProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraTimerAnimationProviderDefinition :
    Function2<Scope, ParametersHolder, CameraTimerAnimationProvider> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): CameraTimerAnimationProvider {
        // With no constructor arguments, creation cannot fail because of a missing dependency.
        return DefaultCameraTimerAnimationProvider()
    }
}
