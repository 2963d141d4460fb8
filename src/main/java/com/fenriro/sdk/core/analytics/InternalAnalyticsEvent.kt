package com.fenriro.sdk.core.analytics

/**
 * An analytics event of the SDK itself, reported through [InternalSdkAnalytics]. Each feature
 * defines its events as implementations.
 */
interface InternalAnalyticsEvent
