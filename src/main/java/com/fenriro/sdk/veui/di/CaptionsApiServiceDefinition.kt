package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.captions.CaptionsApiService

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Definition that provides captions API service to retrieve captions
 */
internal val CaptionsApiServiceDefinition: Scope.(ParametersHolder) -> CaptionsApiService
    get() = {
        CaptionsApiService(get(named("networkAvailabilityInterceptor")))
    }
