/*
 * Builds an InternalEditorSessionHelper over a temporary draft folder, fixed aspect and HD
 * resolution providers, and a WavRepeatedAudioMaker, then checks session storage and music
 * effects. Editor and trimmer sessions share one params file, read back through
 * SessionJsonSerializer, and clearing the editor session leaves the trimmer part in place. The
 * music tests make sine WAV files with the host ffmpeg and check whether buildEditorMusicEffect
 * plays the track itself or a longer repeated file.
 */
package com.fenriro.sdk.veui.data

import fakes.hostFFmpeg
import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.effects.ve.visual.vhs.VHSDrawable
import com.fenriro.sdk.veui.domain.WavRepeatedAudioMaker
import java.io.File
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the editor's session rests on: where the editor and trimmer clips are kept, what
 * clearing the movies keeps, and music that must outlast its track (played from a repeated file
 * made by the app's ffmpeg, here Debian's linked in its place).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InternalEditorSessionHelperTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var helper: InternalEditorSessionHelper
    private lateinit var ffmpeg: FFmpeg

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Linked into the temporary lib folder; sine() runs it to make the WAV inputs.
        ffmpeg = hostFFmpeg(context, folder.newFolder("lib"))

        val root = folder.newFolder("draft")
        // Each directory getter creates its folder under the draft root on access, so tests can
        // write into moviesDir without setup.
        val storage = object : MediaSessionStorageProvider {
            override val rootStorageDir = root
            override val moviesDir get() = File(root, "movies").apply { mkdirs() }
            override val audioDir get() = File(root, "audio").apply { mkdirs() }
            override val cameraDir get() = File(root, "camera").apply { mkdirs() }
            override val slideshowDir get() = File(root, "slideshow").apply { mkdirs() }
        }
        // A single 9:16 original aspect is the only one offered to the helper.
        val original = EditorAspectSettings.Original(AspectRatio(9.0 / 16))
        // The factory ignores rootDir and always returns the same storage, so every path the
        // helper builds lies under the draft folder.
        helper = InternalEditorSessionHelper(
            object : StorageProviderFactory {
                override fun getStorageProvider(rootDir: File?) = storage
            },
            MediaFileNameHelper(),
            object : AspectsProvider {
                override var availableAspects: List<AspectSettings> = listOf(original)
                override fun provide() = AspectsProvider.AspectsData(listOf(original))
            },
            object : MediaResolutionProvider {
                override fun provideOptimalEditorVideoSize() = VideoResolution.Exact.HD
                override fun provideOptimalTrimmerVideoSize() = VideoResolution.Exact.HD
                override fun provideOptimalSlideShowVideoSize() = VideoResolution.Exact.HD
                override fun provideMaxFastTrimmerVideoSize() = VideoResolution.Exact.HD
                override fun provideOptimalCameraPreviewSize() = VideoResolution.Exact.HD
            },
            WavRepeatedAudioMaker(context)
        )
    }

    /**
     * A 2000 ms gallery clip at normal speed; its file is never created, and only the session JSON
     * is checked.
     */
    private fun clip(name: String) = VideoRecordRange(
        durationMs = 2000,
        speed = 1f,
        drawParams = VideoDrawParams(VideoScaleType.CenterCrop),
        sourceUri = Uri.fromFile(File(folder.root, name)),
        type = VideoSourceType.GALLERY,
        containsAudio = true
    )

    private fun sine(seconds: Int): File {
        val file = File(folder.root, "sine$seconds.wav")
        val process = ffmpeg.execute(
            arrayOf("-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=$seconds", file.path)
        )
        assertEquals(0, process.waitFor())
        return file
    }

    /**
     * Bytes after the header divided by 88,200 bytes per second; e.g. 264,644 bytes gives (264,600
     * × 1000) / 88,200 = 3000 ms.
     */
    private fun durationMs(file: File): Long =
        // 16-bit mono 44.1 kHz, after the 44-byte header
        (file.length() - 44) * 1000 / (44100 * 2)

    @Test
    fun editorAndTrimmerClipsAreKeptInTheSessionAndEditorOnesCleared() {
        helper.saveEditorSession(listOf(clip("a.mp4"), clip("b.mp4")))
        // The trimmer session also stores transitions, which are read back as the drawable's class
        // name.
        helper.saveTrimmerSession(listOf(clip("a.mp4")), listOf(VisualTimedEffect(VHSDrawable())))

        // Both sessions live in this one file; separate deserializers read each part.
        val file = helper.sessionParamsFile
        assertEquals(2, SessionJsonSerializer.deserializeEditorSession(file)!!.sources.size)
        assertEquals(listOf("VHSDrawable"), SessionJsonSerializer.deserializeTrimmerSession(file)!!.transitions)

        helper.clearEditorSession()
        // Clearing the editor part makes its read return null, while the trimmer's single clip
        // remains.
        assertNull(SessionJsonSerializer.deserializeEditorSession(file))
        assertEquals(1, SessionJsonSerializer.deserializeTrimmerSession(file)!!.sources.size)
    }

    @Test
    fun clearingMoviesKeepsTheSessionParamsFile() {
        val session = helper.sessionParamsFile
        // A movie written into moviesDir, which clearMovies should delete.
        val imported = File(helper.moviesStorage, "imported.mp4").apply { writeText("x") }

        assertTrue(helper.clearMovies())

        assertFalse(imported.exists())
        // The params file survives even though clearMovies deletes the movie files.
        assertTrue(session.exists())
    }

    @Test
    fun musicLongerThanItsTrackPlaysARepeatedFile() {
        val track = TrackData(
            id = UUID.randomUUID(),
            title = "Sine",
            localUri = Uri.fromFile(sine(1)),
            fromMs = 200,
            durationMs = 1000
        )

        // Per the assertions below, both starts come out as 500 and the played file lasts about
        // 3000 ms, longer than the 1 s source.
        val effect = helper.buildEditorMusicEffect(track, 500, track.fromMs, 2500, 300)

        assertEquals(500, effect.startOnTimelineMs)
        assertEquals(500, effect.startOnSourceMs)
        assertEquals(track.localUri, effect.sourceUri)
        val played = File(effect.playUri.path!!)
        // The repeated file shares a grandparent folder with the session params file, so it stays
        // inside the session's storage.
        assertEquals(helper.sessionParamsFile.parentFile!!.parentFile, played.parentFile!!.parentFile)
        // A ±10 ms window around 3000 ms, allowing for rounding in the WAV length.
        assertTrue(durationMs(played) in 2990..3010)
    }

    @Test
    fun musicWithinItsTrackPlaysTheTrackItself() {
        val track = TrackData(UUID.randomUUID(), "Sine", Uri.fromFile(sine(3)), durationMs = 3000)

        val effect = helper.buildEditorMusicEffect(track, 0, 0, 2000, 0)

        // When the requested span fits within the 3 s track, playUri is the track's own URI.
        assertEquals(track.localUri, effect.playUri)
    }
}
