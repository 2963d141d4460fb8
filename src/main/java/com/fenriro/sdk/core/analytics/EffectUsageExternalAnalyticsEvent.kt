/*
 * Analytics event with a caller-given name whose data is JSON holding the effect under "name" and
 * the screen under "screen".
 */
package com.fenriro.sdk.core.analytics

import org.json.JSONObject

internal class EffectUsageExternalAnalyticsEvent(
    name: String,
    private val effectName: String,
    private val screenName: String
) : BaseExternalAnalyticsEventBuilder() {

    override val eventName: String = name

    override fun buildData(): JSONObject {
        return JSONObject().apply {
            put("name", effectName)
            put("screen", screenName)
        }
    }

}
