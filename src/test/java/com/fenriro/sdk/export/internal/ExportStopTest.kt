package com.fenriro.sdk.export.internal

import android.app.Application
import android.net.Uri
import android.util.Size
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.export.data.ExportProgressListener
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.internal.exceptions.ExportStoppedException
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import fakes.AppBehindTheLicence
import fakes.clip
import fakes.registerVideo
import fakes.testPatternVideo
import java.io.File
import java.io.IOException
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * X2 at the exporter the app's Koin graph binds, behind the licence check (the flow manager in
 * front of it refuses an unlicensed export): an export stopped during its set-up ends, and the next
 * export goes on to the encoder, where the host stops it (no encoder input surface).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class])
class ExportStopTest {

    @get:Rule
    val folder = TemporaryFolder()

    @get:Rule
    val koin = AppBehindTheLicence()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private val progress = object : ExportProgressListener {
        override fun onProgressChanged(progress: Int) = Unit
        override fun onAudioEncoded(file: File) = Unit
    }

    /** A 2 s test-pattern clip, exported at 240p. */
    private fun work(): ExportTaskParams {
        val video = Uri.fromFile(testPatternVideo(File(folder.root, "clip.mp4"))).also { registerVideo(it) }
        return ExportTaskParams(
            VideoRangeList(listOf(clip(video, 2_000))), Effects(), emptyList(), 1f, Size(64, 64),
            AspectRatio(1.0), VideoResolution.Exact.VGA240
        )
    }

    private val exporter by lazy { GlobalContext.get().get<ExportDataProvider>() }

    @Test
    fun anExportStoppedInItsSetUpLetsTheNextOneReachTheEncoder() {
        val work = work()
        // The stop is asked for until the export ends, so it comes as soon as the export has begun.
        val first = exporter.requestExportAsync(work, progress)
        while (!first.isCompleted) exporter.requestStopExport()
        val stopped = runBlocking { first.await() }.single().result.exceptionOrNull()
        assertTrue("$stopped", stopped is ExportStoppedException)

        val second = runBlocking { withTimeoutOrNull(20_000) { exporter.requestExportAsync(work, progress).await() } }
        assertNotNull("the second export waits for the first one's lock", second)
        // The encoding bundle could not get the encoder's input surface from the host.
        val failure = second!!.single().result.exceptionOrNull()
        assertTrue("$failure", failure is IOException)
    }

    /** Exports asked for at once each end: one that waits for the export before it goes on after it. */
    @Test
    fun exportsAskedForAtOnceAllEnd() {
        val work = work()
        val exports = (1..6).map { exporter.requestExportAsync(work, progress) }
        val ended = runBlocking { withTimeoutOrNull(30_000) { exports.awaitAll() } }
        assertNotNull("an export waits for ever for the one before it", ended)
    }
}
