/*
 * Koin definition for the camera exposure animation that returns a new
 * SimpleExposureAnimationProvider on each call and needs nothing from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import com.fenriro.sdk.ve.flow.provider.SimpleExposureAnimationProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraExposureAnimationProviderDefinition :
    Function2<Scope, ParametersHolder, CameraExposureAnimationProvider> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): CameraExposureAnimationProvider {
        // With no constructor arguments, creation cannot fail because of a missing dependency.
        return SimpleExposureAnimationProvider()
    }
}
