/*
 * Extends the base converter with two extra attributes. For ExportFinished it adds camera effects
 * read from the session serializer, and for VideoEditorOpened it adds the lowercased entry point
 * name plus SDK info. Other events add nothing.
 */
package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.license.buildVideoEditorSdkInfo
import com.fenriro.sdk.ve.data.aspect.AspectsProvider

/**
 * The converter that adds camera effects and entry point attributes.
 */
class FenriroAnalyticConverter(
    private val sessionSerializer: SessionSerializer,
    aspectsProvider: AspectsProvider
) : BaseInternalAnalyticsConverter(aspectsProvider) {

    override fun convert(event: InternalAnalyticsEvent): Map<String, Any?> {
        val parentAttributes = super.convert(event)

        val resultMap = when (event) {
            is EditorInternalAnalyticsEvent.ExportFinished -> {
                // Deserialized anew on every export event, so the value reflects whatever the
                // session holds at that moment.
                val value = sessionSerializer.deserializeCameraEffects()

                mapOf(
                    KEY_CAMERA_EFFECTS to value.toList()
                )
            }
            is FlowInternalAnalyticsEvent.VideoEditorOpened -> {
                // Kotlin's lowercase() ignores the device locale, so the attribute value is the
                // same on every device.
                val entryPoint = event.entryPoint.name.lowercase()
                mapOf(
                    KEY_ENTRY_POINT to entryPoint
                ).plus(buildVideoEditorSdkInfo())
            }

            else -> emptyMap()
        }

        // The base returns attributes only for ExportFinished. On a shared key, the parent value
        // wins because it is on the right of +.
        return resultMap + parentAttributes
    }

    companion object {
        private const val KEY_CAMERA_EFFECTS = "camera_effects"
        private const val KEY_ENTRY_POINT = "entry_point"
    }
}
