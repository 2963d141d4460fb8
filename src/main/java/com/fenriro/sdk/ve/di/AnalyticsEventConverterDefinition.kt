/*
 * Builds the analytics event converter by taking the shared AspectsProvider from the calling scope
 * and passing it to an ApiAnalyticsConverter; nothing is read from the parameters.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.ve.analytics.ApiAnalyticsConverter
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import org.koin.core.parameter.ParametersHolder

object AnalyticsEventConverterDefinition :
    (Scope, ParametersHolder) -> InternalSdkAnalytics.InternalAnalyticsEventConverter {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): InternalSdkAnalytics.InternalAnalyticsEventConverter {
        return ApiAnalyticsConverter(
            aspectsProvider = scope.get<AspectsProvider>()
        )
    }
}
