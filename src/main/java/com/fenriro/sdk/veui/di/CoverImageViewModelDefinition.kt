/*
 * Supplies a Koin definition lambda that builds the cover image view model from the Android
 * context and bindings found in the scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.cover.CoverImageViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * The imageDataValidator qualifier selects one specific validator binding, while every other
 * argument resolves by type alone.
 */
internal val CoverImageViewModelDefinition: Scope.(ParametersHolder) -> CoverImageViewModel
    get() = {
        CoverImageViewModel(
            context = androidContext(),
            sessionHelper = get(),
            exportParamsHolder = get(),
            mediaDataGalleryValidator = get(named("imageDataValidator")),
            actionHandler = get(),
            videoPlayerProvider = get(),
            thumbCollectorsCache = get(),
            editorConfig = get()
        )
    }
