/*
 * Runs AutoCutViewModel against the real themes repository, JSON parser and data source. A local
 * HttpServer serves the music zip, the track info reply and the track bytes, and a ThemeProvider
 * records the params it gets and returns one fixed theme. init(clips) unpacks the music data,
 * calls the provider, posts the theme's track id to /tracks and downloads the track, ending in the
 * Presenting state; runMainUntil turns the main looper while this runs. saveSelectedTheme then
 * writes the theme and the music effect to sessionFile and fills the effects repository's autocut
 * stack.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.effects.VisualClipVideo
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.playback.VideoPlayerFactory
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutApiService
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.data.autocut.AutoCutDataSource
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesJsonParser
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.VideoEditorEffectsRepository
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.nio.file.Files
import java.time.Duration
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * E12: the clips go to the theme engine with the music data, the themes come back with their
 * tracks, the first theme's track is downloaded and the theme is put on the clips; Done stores it
 * in the session and in the editor's effects. The auto-cut server is a local HTTP server that the
 * config's addresses point at.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AutoCutViewModelTest {

    private val application = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Holds the session file and the clip paths; the clip files are never created, only their
     * paths reach the theme engine.
     */
    private val dir = Files.createTempDirectory("autocut").toFile()
    private val sessionFile = File(dir, "session.json")
    /**
     * One random id links the theme JSON, the /tracks reply, the request body and the saved music
     * effect.
     */
    private val trackId = UUID.randomUUID().toString()
    /**
     * 3000 bytes served as the track; the saved music file's length is checked against this size.
     */
    private val trackBytes = ByteArray(3000) { it.toByte() }

    /**
     * Makes a dynamic proxy of interface T that answers only the method called name, with value().
     * Any other method throws UnsupportedOperationException carrying its name, and with no name
     * every call throws. A dependency the flow should not use therefore fails the test at once.
     */
    private inline fun <reified T> only(name: String? = null, noinline value: () -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            if (method.name == name) value() else throw UnsupportedOperationException(method.name)
        } as T

    /** The auto-cut server: music data, track infos and tracks, served from this machine. */
    private val requestedTracks = mutableListOf<String>()
    /**
     * Port 0 lets the OS pick a free port, which url reads back from server.address. The server
     * starts while the test instance is built, so each test method gets its own, stopped in
     * stopServer.
     */
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = when (exchange.requestURI.path) {
                "/data.zip" -> musicData()
                "/tracks" -> {
                    // Records the method and body so the test can check that the view model posts
                    // the theme's track id as JSON.
                    requestedTracks += exchange.requestMethod + " " + exchange.requestBody.readBytes().decodeToString()
                    """{"result": [{"external_id": "$trackId", "title": "Sunny", "subtitle": "Upbeat",
                        "artist": "The Band", "url": "${url("/sunny.mp3")}", "image_url": "${url("/sunny.png")}",
                        "duration": 7000000000}]}""".toByteArray()
                }
                "/sunny.mp3" -> trackBytes
                else -> null
            }
            // Known paths send their exact length; unknown ones get 404 with -1, which means no
            // response body.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            // Closing the body ends the exchange, so the client sees the response complete.
            exchange.responseBody.use { out -> body?.let(out::write) }
        }
        start()
    }

    private fun url(path: String): String = "http://127.0.0.1:${server.address.port}$path"

    /**
     * The interceptor passes each request on unchanged, so calls reach the local server as built.
     */
    private val api = AutoCutApiService(Interceptor { it.proceed(it.request()) }).autoCutApi

    private fun musicData(): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use {
            it.putNextEntry(ZipEntry("beats.json"))
            it.write("""{"beats": [0.5, 1.0]}""".toByteArray())
            it.closeEntry()
        }
    }.toByteArray()

    /**
     * Keeps the last params and whether beats.json already sat in params.audioFilePath when
     * provide ran. It returns one theme for trackId with effects from 0.5 to 2.25 s and from 2.8
     * to 3.2 s.
     */
    private val themeProvider = object : ThemeProvider {
        var params: ThemeParams? = null
        var musicDataUnpacked = false

        override fun provide(params: ThemeParams, shouldContinueProcessing: () -> Boolean): List<String> {
            this.params = params
            // Checked inside provide, so the test proves the music data was unpacked before the
            // engine was called.
            musicDataUnpacked = File(params.audioFilePath, "beats.json").isFile
            return listOf(
                """{"trackId": "$trackId", "effects": [
                    {"id": "3", "start": 0.5, "end": 2.25}, {"id": "301", "start": 2.8, "end": 3.2}
                ]}"""
            )
        }
    }

    /**
     * Clips of 3000 and 4000 ms: the engine gets them as 0 to 3 s and 0 to 4 s, so theme times
     * past 3 s fall in the second clip.
     */
    private val clips = listOf(clip("first", 3000), clip("second", 4000))

    private fun clip(name: String, durationMs: Long) = VideoRecordRange(
        durationMs = durationMs,
        speed = 1f,
        sourceUri = Uri.fromFile(File(dir, "$name.mp4")),
        drawParams = VideoDrawParams(VideoScaleType.CenterCrop),
        type = VideoSourceType.GALLERY,
        containsAudio = false
    )

    /**
     * Answers only getSessionParamsFile, with sessionFile. The same object serves as sessionHelper
     * and editorSessionHelper, and backs the effects repository, so all saving ends in the file
     * the assertions read.
     */
    private val sessionHelper = only<EditorSessionHelper>("getSessionParamsFile") { sessionFile }
    private val effectsRepository = VideoEditorEffectsRepository(sessionHelper)

    /**
     * Player, resolution, size, aspect-ratio and dialog dependencies throw on any call, so init
     * and saving must finish without touching them.
     */
    private val viewModel = AutoCutViewModel(
        application = application,
        videoPlayerProvider = VideoPlayerProvider(only<VideoPlayerFactory>()),
        mediaResolutionProvider = only<MediaResolutionProvider>(),
        mediaSizeResolver = only<MediaSizeResolver>(),
        effectsRepository = effectsRepository,
        autoCutThemesRepository = AutoCutThemesRepository(
            themeProvider,
            AutoCutThemesJsonParser(),
            AutoCutDataSource(application, api, AutoCutConfig(url("/data.zip"), url("/tracks")))
        ),
        sessionHelper = sessionHelper,
        aspectRatioProvider = only<AspectRatioProvider>(),
        editorSessionHelper = sessionHelper,
        editorEffects = EditorEffects(
            VideoEffectsHelper.takeAvailableFxEffectsAutoCut(application),
            VideoEffectsHelper.takeAvailableSpeedEffects(application),
            VideoEffectsHelper.takeAvailableEqualizerEffects(application),
            VideoEffectsHelper.takeAvailableTransitionEffectsAutoCut(application)
        ),
        confirmationDialogProvider = only<ConfirmationDialogProvider>(),
    )

    /**
     * Turns Robolectric's paused main looper in 50 ms steps and sleeps 10 ms between them so
     * background work can advance. After 20 s it fails, putting the current screen state in the
     * message.
     */
    private fun runMainUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "still ${viewModel.screenState.value}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun themesAreMadeForTheClipsAndTheChosenOneIsPutOnThem() {
        viewModel.init(clips)
        runMainUntil { viewModel.screenState.value is AutoCutState.Presenting }

        val params = themeProvider.params!!
        assertEquals(
            listOf(
                VisualClipVideo(File(dir, "first.mp4").absolutePath, 0f, 3f),
                VisualClipVideo(File(dir, "second.mp4").absolutePath, 0f, 4f)
            ),
            params.videos
        )
        // The music zip is unpacked into filesDir/autocut, and that directory is the audio path
        // the engine gets.
        assertEquals(File(application.filesDir, "autocut").path, params.audioFilePath)
        assertTrue(themeProvider.musicDataUnpacked)
        assertEquals(VideoEffectsHelper.takeAvailableFxEffectsAutoCut(application).map { it.id }, params.fxEffectIds)
        // Exactly one POST, whose body lists the theme's single track id under ids.
        assertEquals(listOf("POST {\"ids\":[\"$trackId\"]}"), requestedTracks)

        val presented = (viewModel.screenState.value as AutoCutState.Presenting).autoCutThemes
        assertEquals(1, presented.size)
        assertTrue(presented.single().checked)
        val theme = viewModel.selectedTheme!!
        assertEquals(listOf("Sunny", "The Band", "Upbeat"), listOf(theme.trackName, theme.trackArtist, theme.subtitle))
        // The reply's duration of 7000000000 comes out as 7000, a factor of one million.
        assertEquals(7000L, theme.trackDuration)
        // Theme times in seconds become a clip index and a millisecond offset. 0.5, 2.25 and 2.8
        // stay in clip 0 as 500, 2250 and 2800. 3.2 s is past the 3000 ms first clip, so it
        // becomes clip 1 at 200.
        assertEquals(
            listOf(listOf(0, 500, 0, 2250), listOf(0, 2800, 1, 200)),
            theme.effects.map { listOf(it.startWindow, it.startTime, it.endWindow, it.endTime) }
        )

        viewModel.saveSelectedTheme(isMusicImportMode = true)

        assertEquals(theme.effects, effectsRepository.effects.autocutStack.toList())
        // After saving, the clips' own sound is set to volume 0.
        assertEquals(0f, effectsRepository.originalVideoVolume)
        val saved = SessionJsonSerializer.deserializeAutoCutThemes(sessionFile)!!
        assertEquals(0, saved.selectedThemeIndex)
        assertEquals(listOf(trackId), saved.themes.map { it.trackId })
        // The saved theme uses absolute timeline times: 500 to 2250 ms gives 1750, and 2800 to
        // 3200 ms gives 400.
        assertEquals(
            listOf(500L to 1750L, 2800L to 400L),
            saved.themes.single().effects.map { it.startOnTimelineMs to it.effectDurationMs }
        )
        val savedTrack = SessionJsonSerializer.deserializeMusicEffects(sessionFile).single()
        assertEquals(listOf(trackId, "Sunny"), listOf(savedTrack.uuid.toString(), savedTrack.sourceTitle))
        // The saved music effect points at a local file holding all of the downloaded track.
        assertEquals(trackBytes.size.toLong(), File(savedTrack.sourceUri.path!!).length())
    }

    @After
    fun stopServer() {
        server.stop(0)
    }
}
