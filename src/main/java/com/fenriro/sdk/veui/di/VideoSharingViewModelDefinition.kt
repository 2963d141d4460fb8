/*
 * Builds the video sharing view model around the export flow manager resolved from Koin.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.veui.ui.sharing.VideoSharingViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The type argument is spelled out, so the lookup targets ExportFlowManager directly.
 */
internal val VideoSharingViewModelDefinition: Scope.(ParametersHolder) -> VideoSharingViewModel
    get() ={
        VideoSharingViewModel(get<ExportFlowManager>())
    }
