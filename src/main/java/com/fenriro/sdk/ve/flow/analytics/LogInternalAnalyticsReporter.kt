/*
 * Implements InternalAnalyticsReporter, but unlike FenriroAnalyticsReporter it takes no sender or
 * converter and treats every event type alike.
 */
package com.fenriro.sdk.ve.flow.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics

class LogInternalAnalyticsReporter : InternalSdkAnalytics.InternalAnalyticsReporter {
    override fun report(event: InternalAnalyticsEvent) {
        "Report event: $event"
    }

    companion object {
        private const val TAG = "SdkAnalyticsReporter"
    }
}
