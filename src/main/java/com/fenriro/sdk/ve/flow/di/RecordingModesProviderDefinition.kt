/*
 * Supplies a CameraRecordingModesProvider whose available recording modes start as video and
 * photo.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraRecordingModesProvider
import com.fenriro.sdk.cameraui.ui.RecordMode
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RecordingModesProviderDefinition : Lambda<CameraRecordingModesProvider>(2),
    Function2<Scope, ParametersHolder, CameraRecordingModesProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraRecordingModesProvider {
        return object : CameraRecordingModesProvider {
            /**
             * The property is a var, so holders of this instance may replace the set; setOf keeps
             * Video ahead of Photo when iterating.
             */
            override var availableModes: Set<RecordMode> = setOf(RecordMode.Video, RecordMode.Photo)
        }
    }
}
