package com.fenriro.sdk.ve.di

import ah.Scope
import com.fenriro.sdk.ve.data.autocut.AutoCutApiService
import of.Interceptor
import xg.ParametersHolder
import yg.named

object AutoCutApiServiceDefinition :
    (Scope, ParametersHolder) -> AutoCutApiService {
    /**
     * Resolution fails unless an Interceptor qualified as networkAvailabilityInterceptor is bound
     * elsewhere.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AutoCutApiService =
        AutoCutApiService(
            scope.get<Interceptor>(qualifier = named("networkAvailabilityInterceptor")),
            false
        )
}
