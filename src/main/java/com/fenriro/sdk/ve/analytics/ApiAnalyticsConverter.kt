package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.ve.data.aspect.AspectsProvider

/**
 * The converter that works with [EditorInternalAnalyticsEvent].
 */
class ApiAnalyticsConverter(aspectsProvider: AspectsProvider) : BaseInternalAnalyticsConverter(aspectsProvider)
