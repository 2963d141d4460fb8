/*
 * Koin definition for the camera-side AR effect handler: it reads CameraConfig for the masks asset
 * path and wires in the camera engine provider, the effects repository, the order providers,
 * dispatchers and analytics, all resolved from the same scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.cameraui.data.CameraAREffectHandler
import com.fenriro.sdk.cameraui.data.CameraConfig
import camera.engine.CameraEngineProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Each named qualifier must match a definition registered under that exact name, or Koin fails
 * when the lambda runs. The repository comes from ArEffectsRepositoryProvider.provide() on every
 * invocation rather than from a direct binding.
 */
internal val CameraAREffectHandlerDefinition: (Scope, ParametersHolder) -> CameraAREffectHandler =
    { scope: Scope, parameters ->
        val cameraConfig: CameraConfig = scope.get()
        val cameraEngineProvider: CameraEngineProvider = scope.get()
        CameraAREffectHandler(
            context = scope.get(),
            cameraEngineProvider = cameraEngineProvider,
            masksPath = cameraConfig.fenriroMasksAssetsPath,
            arEffectsRepository = scope.get<ArEffectsRepositoryProvider>().provide(),
            colorFilterOrderProvider = scope.get(named("colorFilterOrderProvider")),
            maskOrderProvider = scope.get(named("maskOrderProvider")),
            ioDispatcher = scope.get(named("ioDispatcher")),
            effectPlayerActionDataManager = scope.get(),
            analyticsDispatcher = scope.get()
        )
    }
