package com.fenriro.sdk.ve.processing

import fakes.hostFFmpeg
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The equalizer runs the app's ffmpeg executable (libffmpegbnbexec.so in the native library dir),
 * here Debian's ffmpeg linked there, as the host's set-up does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EqualizerTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var ffmpeg: FFmpeg

    @Before
    fun linkDebianFfmpeg() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        ffmpeg = hostFFmpeg(context, folder.newFolder("lib"))
    }

    private fun sineWave(seconds: Int = 1): File {
        val source = File(folder.root, "sine.wav")
        val process = ffmpeg.execute(arrayOf("-y", "-f", "lavfi", "-i", "sine=frequency=1000:duration=$seconds", source.path))
        assertEquals(0, process.waitFor())
        return source
    }

    @Test
    fun equalizerFiltersTheAudioIntoANewFile() {
        val dest = File(folder.root, "eq.wav")

        assertTrue(Equalizer(ffmpeg).apply(sineWave(), dest, "equalizer=f=1000:t=q:w=1:g=-12"))
        assertTrue(dest.length() > 44)
    }

    @Test
    fun aFilterGraphFfmpegRejectsGivesFalse() {
        assertFalse(Equalizer(ffmpeg).apply(sineWave(), File(folder.root, "bad.wav"), "nosuchfilter=1"))
    }

    /** ashowinfo logs a line for each audio frame: 20 s of them fill more than a pipe holds. */
    @Test(timeout = 60_000)
    fun aFilterThatLogsMuchStillEnds() {
        assertTrue(Equalizer(ffmpeg).apply(sineWave(20), File(folder.root, "logged.wav"), "ashowinfo"))
    }
}
