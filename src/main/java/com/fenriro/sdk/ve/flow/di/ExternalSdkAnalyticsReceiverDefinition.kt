/*
 * Koin definition that binds ExternalSdkAnalyticsReceiver to EmptyExternalSdkAnalyticsReceiver and
 * never touches the scope or parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.analytics.EmptyExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExternalSdkAnalyticsReceiverDefinition : (Scope, ParametersHolder) -> ExternalSdkAnalyticsReceiver {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExternalSdkAnalyticsReceiver {
        // Referenced without a constructor call, so every invocation returns the same instance.
        return EmptyExternalSdkAnalyticsReceiver
    }
}
