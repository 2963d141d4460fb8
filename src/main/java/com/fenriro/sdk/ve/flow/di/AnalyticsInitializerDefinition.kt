/*
 * Registers a FenriroAnalyticsReporter with InternalSdkAnalytics in a background coroutine, and
 * returns the launched Job as the definition's value.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.ve.flow.analytics.FenriroAnalyticsReporter
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AnalyticsInitializerDefinition : Lambda<Job>(2),
    Function2<Scope, ParametersHolder, Job> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Job {
        // GlobalScope ties the launch to no lifecycle, and the coroutine is scheduled as soon as
        // this runs, so registration does not wait for anyone to join the Job.
        return GlobalScope.launch(CoroutineDispatcherProvider.IO) {
            // The converter is resolved inside the coroutine, so a missing converter binding fails
            // on the IO dispatcher rather than at the caller.
            InternalSdkAnalytics.add(FenriroAnalyticsReporter(FenriroLicenseManager, scope.get(InternalSdkAnalytics.InternalAnalyticsEventConverter::class, null, null)))
        }
    }
}
