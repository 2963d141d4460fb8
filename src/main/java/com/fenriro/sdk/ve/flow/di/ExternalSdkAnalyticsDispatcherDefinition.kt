/*
 * Koin definition that wraps whatever ExternalSdkAnalyticsReceiver the scope holds in a new
 * ExternalSdkAnalyticsDispatcher, so a receiver binding must be resolvable when this runs.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExternalSdkAnalyticsDispatcherDefinition : (Scope, ParametersHolder) -> ExternalSdkAnalyticsDispatcher {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExternalSdkAnalyticsDispatcher {
        // The receiver is looked up by type alone, with no qualifier and no parameters.
        return ExternalSdkAnalyticsDispatcher(
            receiver = scope.get<ExternalSdkAnalyticsReceiver>(
                ExternalSdkAnalyticsReceiver::class,
                null,
                null
            )
        )
    }
}
