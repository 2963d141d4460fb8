/*
 * Drives FenriroAutoCutMusicHelper with a real VideoEditorEffectsRepository, a session file and a
 * fake AutoCutApi. Themes are written into the session JSON and the music that is playing is set
 * on the repository. loadMusicTracks then publishes an ordered track list on autoCutMusicResult:
 * the playing theme track is moved to the front, or music from outside the themes is added first
 * as a library track. downloadTrack fetches the bytes through AutoCutDataSource and reports
 * progress on downloadingState.
 */
package com.fenriro.sdk.veui.data.autocut

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutApi
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.data.autocut.AutoCutDataSource
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesJsonParser
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.data.autocut.SelectedTracksRequestBody
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.SerializableAutoCutTheme
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.veui.domain.VideoEditorEffectsRepository
import com.fenriro.sdk.veui.domain.effects.toMusicEffect
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The editor's list of the session's theme tracks, and the download of one of them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FenriroAutoCutMusicHelperTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val sessionFile = File(Files.createTempDirectory("autocut").toFile(), "session.json")
    /**
     * A reflection Proxy answers only getSessionParamsFile; every other EditorSessionHelper call
     * throws UnsupportedOperationException naming the method, so the test fails at once if the
     * helper needs more than the file.
     */
    private val sessionHelper = Proxy.newProxyInstance(
        EditorSessionHelper::class.java.classLoader,
        arrayOf(EditorSessionHelper::class.java)
    ) { _, method, _ ->
        if (method.name == "getSessionParamsFile") sessionFile else throw UnsupportedOperationException(method.name)
    } as EditorSessionHelper
    /**
     * The repository and the music helper share the same sessionHelper and therefore the same
     * sessionFile.
     */
    private val effectsRepository = VideoEditorEffectsRepository(sessionHelper)
    /**
     * 5000 bytes all set to 7; after the download only the byte count is checked.
     */
    private val trackBytes = ByteArray(5000) { 7 }

    private val api = object : AutoCutApi {
        override suspend fun getData(url: String): ResponseBody {
            // Fails the test if the helper requests any address other than the one given to
            // downloadTrack.
            assertEquals("http://tracks.local/b.mp3", url)
            return trackBytes.toResponseBody()
        }

        // getTracks here and the theme provider below throw on any call, so the tests pass only if
        // their paths never reach them.
        override suspend fun getTracks(url: String, ids: SelectedTracksRequestBody): ResponseBody =
            throw UnsupportedOperationException()
    }

    private val helper = FenriroAutoCutMusicHelper(
        effectsRepository,
        sessionHelper,
        AutoCutThemesRepository(
            object : ThemeProvider {
                override fun provide(params: ThemeParams, shouldContinueProcessing: () -> Boolean): List<String> =
                    throw UnsupportedOperationException()
            },
            AutoCutThemesJsonParser(),
            AutoCutDataSource(context, api, AutoCutConfig("http://autocut.local/data", "http://autocut.local/tracks"))
        )
    )

    private val ids = List(3) { UUID.randomUUID() }

    /**
     * Stores the three themes with selectedThemeIndex 1.
     */
    private fun saveThemes() = SessionJsonSerializer.serializeAutoCutThemes(
        sessionFile,
        SerializableAutoCutThemeParams(
            selectedThemeIndex = 1,
            themes = ids.mapIndexed { i, id ->
                SerializableAutoCutTheme(id.toString(), "Theme $i", "Artist", "http://tracks.local/$i.mp3", "", "", 1000L, emptyList())
            }
        )
    )

    private fun play(id: UUID, title: String) {
        // Replaces the repository's music with a single track converted from TrackData, with a
        // duration of 9000 ms.
        effectsRepository.musicEffects = listOf(TrackData(id, title, Uri.parse("file:///music/$title.mp3"), durationMs = 9000).toMusicEffect())
    }

    /**
     * Calls loadMusicTracks first, then blocks the test thread until autoCutMusicResult emits its
     * first value.
     */
    private fun loadTracks() = runBlocking {
        helper.loadMusicTracks()
        helper.autoCutMusicResult.first()
    }

    @Test
    fun theThemeTrackPlayingComesFirst() {
        saveThemes()
        play(ids[1], "Theme 1")

        val tracks = loadTracks()

        // Theme 1 is playing, so ids[1] comes first and the others keep their stored order, 0 then
        // 2; no entry is marked as coming from the music library.
        assertEquals(listOf(ids[1], ids[0], ids[2]).map { it.toString() }, tracks.map { it.id })
        assertEquals(listOf(false, false, false), tracks.map { it.isFromMusicLibrary })
    }

    @Test
    fun musicThatIsNoThemeTrackIsShownFirstAsALibraryTrack() {
        saveThemes()
        val own = UUID.randomUUID()
        play(own, "Own song")

        val tracks = loadTracks()

        // The own song matches no theme id, so it is placed before all three themes with the title
        // and the 9000 ms duration of the playing music, and it alone is flagged as a
        // music-library track.
        assertEquals((listOf(own) + ids).map { it.toString() }, tracks.map { it.id })
        assertEquals("Own song" to 9000L, tracks[0].trackName to tracks[0].duration)
        assertEquals(listOf(true, false, false, false), tracks.map { it.isFromMusicLibrary })
    }

    @Test
    fun aDownloadedTrackIsReportedWithItsFile() {
        // The themes were made on this device, so the auto-cut folder holds their music data.
        File(context.filesDir, "autocut").mkdirs()
        // downloadTrack runs in this runBlocking scope; the test waits up to 10 seconds for the
        // first Success state on downloadingState and skips any earlier states.
        val state = runBlocking {
            helper.downloadTrack(this, "b", "http://tracks.local/b.mp3")
            withTimeout(10_000) { helper.downloadingState.first { it is DownloadState.Success } }
        } as DownloadState.Success

        // The state names the requested id, and its file holds all 5000 bytes that the fake
        // returned.
        assertEquals("b", state.trackId)
        assertEquals(trackBytes.size.toLong(), state.file.length())
    }
}
