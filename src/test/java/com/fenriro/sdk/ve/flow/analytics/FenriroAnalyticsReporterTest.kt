/*
 * Checks that FenriroAnalyticsReporter turns an editor-open event into one send call and drops
 * other events. The sender records each key/value pair in a list. The converter casts every event
 * to VideoEditorOpened, so an anonymous event reaching it would throw a ClassCastException. The
 * reporter takes events from report() and passes a key and JSON text to send().
 */
package com.fenriro.sdk.ve.flow.analytics

import android.app.Application
import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.license.AnalyticsSender
import com.fenriro.sdk.ve.analytics.FlowInternalAnalyticsEvent
import com.fenriro.sdk.ve.domain.EntryPoint
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** O2: an editor-open event reaches the sender as "present" with the converter's data as JSON. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FenriroAnalyticsReporterTest {

    /**
     * Filled in call order by the sender below; each entry is the key and value of one send call.
     */
    private val sent = mutableListOf<Pair<String, String>>()
    private val sender = object : AnalyticsSender {
        override fun send(key: String, value: String) { sent += key to value }
    }
    private val converter = object : InternalSdkAnalytics.InternalAnalyticsEventConverter {
        override fun convert(event: InternalAnalyticsEvent): Map<String, Any?> =
            mapOf("entry_point" to (event as FlowInternalAnalyticsEvent.VideoEditorOpened).entryPoint.name.lowercase())
    }

    @Test
    fun editorOpenedIsSentAsPresentAndUnknownEventsAreDropped() {
        val reporter = FenriroAnalyticsReporter(sender, converter)
        reporter.report(FlowInternalAnalyticsEvent.VideoEditorOpened(EntryPoint.values().first()))
        // An event type the reporter has no mapping for; the test expects it to produce no send
        // call at all.
        reporter.report(object : InternalAnalyticsEvent {})

        assertEquals(1, sent.size)
        assertEquals("present", sent[0].first)
        // The value is JSON text, and parsing it back yields the converter's lowercase entry-point
        // name.
        assertEquals(EntryPoint.values().first().name.lowercase(), JSONObject(sent[0].second).getString("entry_point"))
        assertTrue(sent.none { it.first.isEmpty() })
    }
}
