/*
 * Koin definition for the record-button animation that returns a new RecordButtonAnimationProvider
 * on each call and needs nothing from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.ve.flow.provider.RecordButtonAnimationProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraRecordingAnimationProviderDefinition :
    Function2<Scope, ParametersHolder, CameraRecordingAnimationProvider> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): CameraRecordingAnimationProvider {
        // With no constructor arguments, creation cannot fail because of a missing dependency.
        return RecordButtonAnimationProvider()
    }

}
