/*
 * Builds the analytics event converter for Koin as a FenriroAnalyticConverter, fed with the
 * session serializer and the aspects provider resolved from the same scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.ve.analytics.FenriroAnalyticConverter
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AnalyticConverterDefinition : Lambda<InternalSdkAnalytics.InternalAnalyticsEventConverter>(2),
    Function2<Scope, ParametersHolder, InternalSdkAnalytics.InternalAnalyticsEventConverter> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): InternalSdkAnalytics.InternalAnalyticsEventConverter {
        // Each lookup is by class with no qualifier or parameters, so if either type is not
        // registered, Koin throws when this definition runs.
        return FenriroAnalyticConverter(scope.get(SessionSerializer::class, null, null), scope.get(AspectsProvider::class, null, null))
    }
}
