/*
 * Builds the editor stickers view model from the sticker loader and a named delay value.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.sticker.EditorStickersViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * taskDelayMs comes from the same named binding that the interaction view model reads.
 */
internal val EditorStickersViewModelDefinition: Scope.(ParametersHolder) -> EditorStickersViewModel
    get() = {
        EditorStickersViewModel(
            stickerLoader = get(),
            taskDelayMs = get(named("taskDelayMs"))
        )
    }
