/*
 * Builds the AutoCut API service around the interceptor registered under the name
 * networkAvailabilityInterceptor. Resolution fails unless a definition with exactly that qualifier
 * exists in the container.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.ve.data.autocut.AutoCutApiService
import okhttp3.Interceptor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named

object AutoCutApiServiceDefinition :
    (Scope, ParametersHolder) -> AutoCutApiService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AutoCutApiService =
        AutoCutApiService(
            scope.get<Interceptor>(qualifier = named("networkAvailabilityInterceptor")),
            false
        )
}
