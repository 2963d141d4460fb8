/*
 * Fans internal analytics events out to registered reporters. report launches a coroutine on
 * CoroutineDispatcherProvider.IO that hands the event to ROOT_REPORTER, which forwards it to each
 * reporter in the array.
 */
package com.fenriro.sdk.core.analytics

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

object InternalSdkAnalytics {
    interface InternalAnalyticsReporter {
        fun report(event: InternalAnalyticsEvent)
    }

    interface InternalAnalyticsEventConverter {
        fun convert(event: InternalAnalyticsEvent): Map<String, Any?>
    }

    /**
     * Returns a reporter that ignores every event.
     */
    fun InternalSdkReporter(): InternalAnalyticsReporter {
        return object : InternalAnalyticsReporter {
            override fun report(event: InternalAnalyticsEvent) {
            }
        }
    }

    /**
     * Each addition replaces the array with a new copy, so ROOT_REPORTER iterates a fixed snapshot
     * while the mutex serialises writers.
     */
    @Volatile
    private var reporters: Array<InternalAnalyticsReporter> = emptyArray()
    private val reportersMutex = Mutex()

    internal val ROOT_REPORTER = object : InternalAnalyticsReporter {
        override fun report(event: InternalAnalyticsEvent) {
            reporters.forEach {
                it.report(event)
            }
        }
    }

    suspend fun add(reporter: InternalAnalyticsReporter) {
        reportersMutex.lock()
        try {
            // Adding the root would make it forward every event to itself endlessly.
            require(reporter !== ROOT_REPORTER) { "Cannot add reporter into itself." }
            reporters += reporter
        } finally {
            reportersMutex.unlock()
        }
    }

    private val scope = CoroutineScope(CoroutineDispatcherProvider.IO)

    fun report(event: InternalAnalyticsEvent) {
        scope.launch {
            ROOT_REPORTER.report(event)
        }
    }
}
