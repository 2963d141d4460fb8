/*
 * Koin definition that builds the effect player action data manager from the context, an image
 * converter and the effects storage directory kept by ArEffectsResourceManager.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.arcloud.manager.ArEffectsResourceManager
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.core.domain.ImageConverter
import com.fenriro.sdk.ve.flow.FenriroEffectPlayerActionDataManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val EffectPlayerActionDataManagerDefinition: (Scope, ParametersHolder) -> EffectPlayerActionDataManager =
    { scope, _ ->
        val context = scope.get<Context>()
        val storageEffectDir = scope.get<ArEffectsResourceManager>().storageEffectsDir.path
        val imageConverter = scope.get<ImageConverter>()
        FenriroEffectPlayerActionDataManager(context, storageEffectDir, imageConverter)
    }
