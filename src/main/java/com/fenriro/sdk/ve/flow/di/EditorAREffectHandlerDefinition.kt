/*
 * Koin definition for the editor-side AR effect handler, using the same
 * ArEffectsRepositoryProvider and the same named colorFilterOrderProvider and maskOrderProvider
 * qualifiers as the camera handler definition.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal val EditorAREffectHandlerDefinition: (Scope, ParametersHolder) -> EditorAREffectHandler =
    { scope: Scope, parameters ->
        val cameraConfig: CameraConfig = scope.get()
        EditorAREffectHandler(
            context = scope.get(),
            colorEffectTypeId = 1000,
            maskBeauty = "Beauty",
            arEffectsRepository = scope.get<ArEffectsRepositoryProvider>().provide(),
            colorFilterOrderProvider = scope.get(named("colorFilterOrderProvider")),
            maskOrderProvider = scope.get(named("maskOrderProvider")),
            colorGenerator = scope.get(),
            externalSdkAnalyticsDispatcher = scope.get()
        )
    }
