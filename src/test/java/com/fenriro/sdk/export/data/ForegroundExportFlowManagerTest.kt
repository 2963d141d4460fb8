/*
 * Drives ForegroundExportFlowManager with a recording ExportDataProvider and checks the result it
 * publishes in resultData. Results arrive asynchronously, so awaitResult polls resultData while
 * running the main looper, stopping when the expected kind of result appears or after five
 * seconds. The recorder's flags show whether the flow got as far as asking for a preview or
 * passing on a stop.
 */
package com.fenriro.sdk.export.data

import android.app.Application
import android.net.Uri
import android.os.Looper
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.export.internal.ExportDataProvider
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import java.nio.file.Files
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Jobs X1 and X2 at the export flow: an export starts only with a valid licence (the licence
 * stand-in refuses), and a stop is reported as Stopped with its reason and reaches the exporter.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForegroundExportFlowManagerTest {

    /** Records what the flow asks of the exporter. */
    private class RecordingDataProvider : ExportDataProvider {
        /**
         * This flag is set only by requestPreviewAsync and stays false if the flow ends before
         * asking for a preview.
         */
        var previewRequested = false
        /**
         * This flag is set by requestStopExport and shows that a stop reached the provider.
         */
        var stopRequested = false

        /**
         * The export completes at once with no results, and neither test reads them.
         */
        override fun requestExportAsync(
            params: ExportTaskParams,
            progressListener: ExportProgressListener
        ): Deferred<List<ExportResultData>> = CompletableDeferred(emptyList())

        override fun requestPreviewAsync(params: ExportTaskParams): Deferred<Result<ExportedPreview>> {
            previewRequested = true
            // The preview answer is already completed, so a flow that did reach it would not block
            // on it.
            return CompletableDeferred(Result.failure(IllegalStateException("no preview")))
        }

        override fun requestStopExport() {
            stopRequested = true
        }
    }

    /**
     * JUnit builds a new test instance for each test, so both flags start out false every time.
     */
    private val dataProvider = RecordingDataProvider()

    private val manager = ForegroundExportFlowManager(
        exportDataProvider = dataProvider,
        exportDir = Uri.fromFile(Files.createTempDirectory("export").toFile()),
        publishManager = DefaultPublishManager(),
        errorParser = DefaultExportErrorParser(),
        exportBundleProvider = SimpleExportBundleProvider(),
        eventConverter = object : InternalSdkAnalytics.InternalAnalyticsEventConverter {
            // Every analytics event converts to an empty map; neither test checks analytics.
            override fun convert(event: InternalAnalyticsEvent): Map<String, Any?> = emptyMap()
        }
    )

    /**
     * The last value is returned even on timeout, so a wait that fails shows up in the assertion
     * instead of hanging the test.
     */
    private fun awaitResult(predicate: (ExportResult?) -> Boolean): ExportResult? {
        val deadline = System.currentTimeMillis() + 5000
        // The predicate is checked before idling, so a value that already matches returns at once.
        while (!predicate(manager.resultData.value) && System.currentTimeMillis() < deadline) {
            // Idling the main looper runs the tasks posted to it, so values posted to resultData
            // on the main thread arrive.
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets work on other threads move on between polls.
            Thread.sleep(10)
        }
        return manager.resultData.value
    }

    @Test
    fun exportWithoutValidLicenceFailsBeforeAnythingIsRendered() {
        // The params are well formed but describe nothing to render; they never reach the provider
        // in this test.
        val params = ExportTaskParams(
            videoRanges = VideoRangeList(emptyList()),
            effects = Effects(),
            musicEffects = emptyList(),
            videoVolume = 1f,
            coverFrameSize = Size(720, 1280),
            aspect = AspectRatio(9.0 / 16),
            videoResolution = VideoResolution.Exact.HD
        )

        manager.startExport(params)

        assertEquals(
            ExportResult.Error(ExportError.INVALID_LICENSE),
            awaitResult { it is ExportResult.Error }
        )
        // No preview was requested, which places the licence check before any call to the
        // provider.
        assertFalse(dataProvider.previewRequested)
    }

    @Test
    fun stopReachesTheExporterAndIsReportedWithItsReason() {
        // A stop is asked for with no export running, and it still reaches the provider and is
        // reported.
        manager.stopExport(ExportStopReason.CANCEL)

        assertEquals(
            ExportResult.Stopped(ExportStopReason.CANCEL),
            awaitResult { it is ExportResult.Stopped }
        )
        // The stop was passed on to the provider, not only reported.
        assertTrue(dataProvider.stopRequested)
    }
}
