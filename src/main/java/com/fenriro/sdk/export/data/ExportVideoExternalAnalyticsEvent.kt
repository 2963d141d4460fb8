package com.fenriro.sdk.export.data

import com.fenriro.sdk.core.analytics.BaseExternalAnalyticsEventBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sent to the host app when a video export is requested, with the names of the AR masks it uses.
 */
class ExportVideoExternalAnalyticsEvent(
    private val maskNames: List<String>
) : BaseExternalAnalyticsEventBuilder() {

    override val eventName: String = "export_video"

    override fun buildData(): JSONObject = JSONObject().apply {
        put("masks", JSONArray(maskNames))
    }
}
