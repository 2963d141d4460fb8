/*
 * Derives a Boolean flag that is true when the CameraConfig in scope does not support multi
 * records, and false when it does.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraConfig
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MultiRecordsDisabledDefinition : Lambda<Boolean>(2),
    Function2<Scope, ParametersHolder, Boolean> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Boolean {
        // For example, supportsMultiRecords = false yields true here.
        return scope.get<CameraConfig>(CameraConfig::class, null, null).supportsMultiRecords.not()
    }
}
