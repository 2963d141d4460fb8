package analytics

import kotlinx.coroutines.Job

/**
 * The job that registers the SDK's analytics reporter, started when Koin starts (see
 * AnalyticsInitializerDefinition); join it to await the registration.
 */
typealias AnalyticsInitializer = Job
