package com.fenriro.sdk.ve.flow.di

import ah.a_2
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver

internal object ExternalSdkAnalyticsDispatcherDefinition : (a_2, xg.a_2) -> ExternalSdkAnalyticsDispatcher {
    override fun invoke(scope: a_2, parameters: xg.a_2): ExternalSdkAnalyticsDispatcher {
        // The receiver comes from scope rather than being a fixed object, so whichever receiver
        // definition is in use there is the one wrapped.
        return ExternalSdkAnalyticsDispatcher(
            externalSdkAnalyticsReceiver = scope.f<ExternalSdkAnalyticsReceiver>(
                ExternalSdkAnalyticsReceiver::class,
                null,
                null
            )
        )
    }
}
