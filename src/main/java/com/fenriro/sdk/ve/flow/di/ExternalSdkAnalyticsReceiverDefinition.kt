package com.fenriro.sdk.ve.flow.di

import ah.a_2
import com.fenriro.sdk.core.analytics.EmptyExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver

internal object ExternalSdkAnalyticsReceiverDefinition : (a_2, xg.a_2) -> ExternalSdkAnalyticsReceiver {
    override fun invoke(scope: a_2, parameters: xg.a_2): ExternalSdkAnalyticsReceiver {
        // Hands back the same EmptyExternalSdkAnalyticsReceiver reference on every invoke instead
        // of building a new one.
        return EmptyExternalSdkAnalyticsReceiver
    }
}
