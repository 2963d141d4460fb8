/*
 * Builds AutoCutThemesRepository from three parts: a fake ThemeProvider that returns fixed theme
 * strings, the real parser, and an AutoCutDataSource over a fake AutoCutApi. loadAutoCutThemes is
 * collected to the end and must emit exactly one state. No themes, an empty list or a theme that
 * fails to parse gives Error rather than an exception. With twelve themes, ten are offered in
 * engine order and all twelve are saved. Only tracks the fake service knows get a title and a
 * duration.
 */
package com.fenriro.sdk.ve.data.autocut

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.domain.VideoRecordRange
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** How the engine's themes and the tracks service's answer become the offered themes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AutoCutThemesRepositoryTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * A single 5000 ms clip, plain gallery source without audio.
     */
    private val clips = listOf(
        VideoRecordRange(
            durationMs = 5000,
            speed = 1f,
            sourceUri = Uri.parse("file:///clips/one.mp4"),
            drawParams = VideoDrawParams(VideoScaleType.CenterCrop),
            type = VideoSourceType.GALLERY,
            containsAudio = false
        )
    )

    /** The tracks service answers with a bare array, and knows only the tracks named in [known]. */
    private fun api(known: List<String>) = object : AutoCutApi {
        // Answers with a zip holding one empty beats.json entry.
        override suspend fun getData(url: String): ResponseBody =
            ByteArrayOutputStream().also { bytes ->
                ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("beats.json")); it.closeEntry() }
            }.toByteArray().toResponseBody()

        // Returns a JSON array with only the requested ids found in known. A track without a known
        // id is simply absent, not returned as null. The 2000000 ns duration divided by 1000000
        // gives the 2 asserted below.
        override suspend fun getTracks(url: String, ids: SelectedTracksRequestBody): ResponseBody =
            ids.ids.filter { it in known }
                .joinToString(",", "[", "]") { """{"external_id": "$it", "title": "Title $it", "duration": 2000000}""" }
                .toByteArray().toResponseBody()
    }

    /**
     * A themes value of null stands for an engine that returns nothing at all.
     */
    private fun repository(themes: List<String>?, knownTracks: List<String> = emptyList()) =
        AutoCutThemesRepository(
            object : ThemeProvider {
                // Ignores shouldContinueProcessing and returns the fixed list every time.
                override fun provide(params: ThemeParams, shouldContinueProcessing: () -> Boolean) = themes
            },
            AutoCutThemesJsonParser(),
            AutoCutDataSource(context, api(knownTracks), AutoCutConfig("http://autocut.local/data", "http://autocut.local/tracks"))
        )

    /**
     * runBlocking collects the whole flow, and single() fails unless exactly one state was
     * emitted.
     */
    private fun load(repository: AutoCutThemesRepository) = runBlocking {
        repository.loadAutoCutThemes(context, clips, AutoCutProcessDisposable()).toList().single()
    }

    /**
     * The smallest valid theme: a trackId and one effect with id 1 from 0 to 1 s.
     */
    private fun theme(trackId: String) = """{"trackId": "$trackId", "effects": [{"id": "1", "start": 0, "end": 1}]}"""

    @Test
    fun noThemeFromTheEngineIsAnError() {
        // Null and an empty list must both end as Error.
        assertTrue(load(repository(themes = null)) is AutoCutLoadingState.Error)
        assertTrue(load(repository(themes = emptyList())) is AutoCutLoadingState.Error)
    }

    @Test
    fun aBrokenThemeIsAnError() {
        // The missing trackId makes the parser throw, and the repository must turn that into
        // Error.
        assertTrue(load(repository(themes = listOf("""{"effects": []}"""))) is AutoCutLoadingState.Error)
    }

    @Test
    fun tenThemesAreOfferedAndAllAreKeptWithWhatTheServiceKnowsOfTheirTracks() {
        // Twelve ids, t1 to t12, one theme for each.
        val ids = (1..12).map { "t$it" }
        val repository = repository(themes = ids.map(::theme), knownTracks = listOf("t1"))

        val offered = (load(repository) as AutoCutLoadingState.Success).themes

        // Only the first ten are offered, in the engine's order.
        assertEquals(ids.take(10), offered.map { it.trackId })
        // All twelve are still kept in savedAutoCutThemes.
        assertEquals(ids, repository.savedAutoCutThemes.map { it.trackId })
        // Durations come in nanoseconds; a track the service does not know stays without name.
        assertEquals("Title t1" to 2L, offered[0].trackName to offered[0].trackDuration)
        // t2 is unknown to the service, so it gets an empty name and a duration of 0.
        assertEquals("" to 0L, offered[1].trackName to offered[1].trackDuration)
    }
}
