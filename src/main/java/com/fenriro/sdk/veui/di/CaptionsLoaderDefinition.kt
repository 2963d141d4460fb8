package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.captions.FenriroCaptionsLoader
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import com.fenriro.sdk.veui.data.captions.CaptionsLoader

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definition that provides captions loader implementation
 */
internal val CaptionsLoaderDefinition: Scope.(ParametersHolder) -> CaptionsLoader
    get() = {
        FenriroCaptionsLoader(get<CaptionsApiService>())
    }
