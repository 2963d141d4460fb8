/*
 * Maps internal SDK analytics events to string keys and sends each recognized event through the
 * supplied AnalyticsSender as a JSON string. report picks a key from the event's runtime type and
 * drops unrecognized events with a warning. For a recognized event, the converter turns it into
 * data, which JSONObject serializes.
 */
package com.fenriro.sdk.ve.flow.analytics

import android.util.Log
import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.license.AnalyticsSender
import com.fenriro.sdk.ve.analytics.EditorInternalAnalyticsEvent
import com.fenriro.sdk.ve.analytics.FlowInternalAnalyticsEvent
import org.json.JSONObject

class FenriroAnalyticsReporter(
    private val sender: AnalyticsSender,
    private val analyticConverter: InternalSdkAnalytics.InternalAnalyticsEventConverter
) : InternalSdkAnalytics.InternalAnalyticsReporter {

    override fun report(event: InternalAnalyticsEvent) {
        val key: String? = prepareKey(event)

        // Only a non-empty key reaches the sender.
        if (key.isNullOrEmpty()) {
            Log.w(TAG, "Unknown event = $key")
            return
        }

        val value: String = prepareValue(event)

        sender.send(key, value)
    }

    /**
     * Only ExportFinished and VideoEditorOpened get a key; any other event maps to null, so report
     * drops it.
     */
    private fun prepareKey(event: InternalAnalyticsEvent): String? = when (event) {
        is EditorInternalAnalyticsEvent.ExportFinished -> EVENT_EXPORT
        is FlowInternalAnalyticsEvent.VideoEditorOpened -> EVENT_PRESENT
        else -> null
    }

    private fun prepareValue(event: InternalAnalyticsEvent): String {
        val data = analyticConverter.convert(event)
        val json = JSONObject(data)
        return json.toString()
    }

    companion object {
        private const val TAG = "FenriroReporter"
        private const val EVENT_PRESENT: String = "present"
        private const val EVENT_EXPORT: String = "export"
    }
}
