package com.fenriro.sdk.core.analytics

import org.json.JSONObject

/**
 * Builds an analytics event for the host app.
 */
interface ExternalAnalyticsEventBuilder {

    /**
     * @return the event as JSON
     */
    fun build(): JSONObject
}
