/*
 * Koin definition that builds TextOnMaskHandler as a TextOnMaskHandlerImpl from the CameraConfig
 * and CameraAREffectHandler in the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraAREffectHandler
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.cameraui.data.TextOnMaskHandlerImpl
import com.fenriro.sdk.core.data.TextOnMaskHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TextOnMaskHandlerDefinition :
    Function2<Scope, ParametersHolder, TextOnMaskHandler> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): TextOnMaskHandler {
        // Both arguments are positional and resolved in order, and either lookup throws if its
        // type is not registered.
        return TextOnMaskHandlerImpl(scope.get<CameraConfig>(), scope.get<CameraAREffectHandler>())
    }
}
