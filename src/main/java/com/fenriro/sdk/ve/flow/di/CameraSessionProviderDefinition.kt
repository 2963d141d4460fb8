/*
 * Creates a CameraSessionProvider from the SessionParamsProvider resolved in the calling Koin
 * scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.session.CameraSessionProvider
import com.fenriro.sdk.core.data.SessionParamsProvider
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraSessionProviderDefinition : Lambda<CameraSessionProvider>(2),
    Function2<Scope, ParametersHolder, CameraSessionProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraSessionProvider {
        // The parameters argument is unused, so values passed at injection time never reach the
        // provider.
        return CameraSessionProvider(scope.get(SessionParamsProvider::class, null, null))
    }
}
