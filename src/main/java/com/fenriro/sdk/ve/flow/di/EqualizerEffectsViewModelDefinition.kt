/*
 * Creates the equalizer effects view model with the equalizer effects available for the Android
 * context and a background drawable from the core UI resources.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import editor.music.EqualizerEffectsViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val EqualizerEffectsViewModelDefinition: (Scope, ParametersHolder) -> EqualizerEffectsViewModel =
    { scope, parameters ->
        EqualizerEffectsViewModel(
            context = scope.get(),
            effects = VideoEffectsHelper.takeAvailableEqualizerEffects(scope.androidContext()),
            bgNormalEffectRes = R.drawable.bg_effect_normal_new
        )
    }
