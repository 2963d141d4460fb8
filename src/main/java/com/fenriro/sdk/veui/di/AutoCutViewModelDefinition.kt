/*
 * Supplies a Koin definition lambda that builds the auto-cut view model, taking the application
 * and all its collaborators from the scope each time it runs.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.autocut.AutoCutViewModel

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * androidApplication() throws unless Koin was started with an Android context, and each bare get()
 * picks its binding by the inferred parameter type.
 */
internal val AutoCutViewModelDefinition: Scope.(ParametersHolder) -> AutoCutViewModel
    get() = {
        AutoCutViewModel(
            application = androidApplication(),
            videoPlayerProvider = get(),
            mediaResolutionProvider = get(),
            mediaSizeResolver = get(),
            effectsRepository = get(),
            autoCutThemesRepository = get(),
            sessionHelper = get(),
            aspectRatioProvider = get(),
            editorSessionHelper = get(),
            editorEffects = get(),
            confirmationDialogProvider = get()
        )
    }
