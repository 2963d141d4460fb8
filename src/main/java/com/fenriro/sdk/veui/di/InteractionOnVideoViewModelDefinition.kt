/*
 * Builds the on-video interaction view model from the interest loader and a named delay.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Uses the same taskDelayMs qualifier as the stickers definition, so both read one binding.
 */
internal val InteractionOnVideoViewModelDefinition: Scope.(ParametersHolder) -> InteractionOnVideoViewModel
    get() = {
        InteractionOnVideoViewModel(
            interestLoader = get(),
            taskDelayMs = get(named("taskDelayMs"))
        )
    }
