/*
 * Koin definition that builds the CameraEngineProvider as a CameraEngine, taking its context, AR
 * effect player provider and picture-in-picture provider from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import android.app.Application
import cameraengine.CameraEngine
import camera.engine.CameraEngineProvider
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.pip.PictureInPictureProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraEngineProviderDefinition :
    Function2<Scope, ParametersHolder, CameraEngineProvider> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraEngineProvider {
        // Hands over the Application's applicationContext rather than the Application itself; each
        // lookup throws if its type is not registered.
        return CameraEngine(
            applicationContext = scope.get<Application>().applicationContext,
            arEffectPlayerProvider = scope.get<AREffectPlayerProvider>(),
            pictureInPictureProvider = scope.get<PictureInPictureProvider>()
        )
    }
}
