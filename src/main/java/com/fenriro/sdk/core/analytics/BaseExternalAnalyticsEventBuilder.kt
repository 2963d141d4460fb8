package com.fenriro.sdk.core.analytics

import org.json.JSONObject

/**
 * Event with a name and a data object: `{"event": eventName, "data": {...}}`.
 */
abstract class BaseExternalAnalyticsEventBuilder : ExternalAnalyticsEventBuilder {

    abstract val eventName: String

    /**
     * The event specific payload.
     */
    abstract fun buildData(): JSONObject

    override fun build(): JSONObject = JSONObject().apply {
        put(KEY_EVENT, eventName)
        put(KEY_DATA, buildData())
    }

    private companion object {
        const val KEY_EVENT = "event"
        const val KEY_DATA = "data"
    }
}
