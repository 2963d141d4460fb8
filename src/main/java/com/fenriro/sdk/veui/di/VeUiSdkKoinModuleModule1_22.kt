/*
 * Supplies an InternalSdkAnalytics.InternalSdkReporter as the InternalAnalyticsReporter; as a
 * factory, every request returns a new reporter object.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_22 : (Scope, ParametersHolder) -> InternalSdkAnalytics.InternalAnalyticsReporter {

    override fun invoke(scope: Scope, parameters: ParametersHolder): InternalSdkAnalytics.InternalAnalyticsReporter = InternalSdkAnalytics.InternalSdkReporter()
}
