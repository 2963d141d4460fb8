/*
 * Runs a CaptionsProcessor, built by the fakes helpers, against an FFmpeg set up in a temporary
 * lib folder and the service from helloAgainStandIn. The success test calls prepareAudioFile, then
 * upload, then transcribe. upload returns a location, the service's uploads map holds non-empty
 * data under that location, and transcribe at the same location returns the parsed captions. The
 * other tests cover an unknown location and an upload with no audio prepared.
 */
package com.fenriro.sdk.veui.data.captions

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.stubs.captions.CaptionsStandIn
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import fakes.hostFFmpeg
import fakes.helloAgainStandIn
import fakes.captionsProcessor
import fakes.clipWithSound

/**
 * E9 captions: the audio of the clip is extracted with the app's FFmpeg, uploaded to the
 * speech-to-text stand-in named by the launch bundle, and its transcript comes back as captions.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CaptionsStandInTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var ffmpeg: FFmpeg
    private lateinit var standIn: CaptionsStandIn

    @Before
    fun setUp() {
        // Each test gets its own FFmpeg files and its own service instance, which tearDown closes.
        ffmpeg = hostFFmpeg(context, folder.newFolder("lib"))
        standIn = helloAgainStandIn()
    }

    @After
    fun tearDown() = standIn.close()

    private fun processor() = captionsProcessor(context, ffmpeg, standIn)

    @Test
    fun audioOfTheClipIsTranscribedIntoCaptions() = runBlocking {
        val processor = processor()

        // Prepares audio from one clip that the same FFmpeg made, into a new movies folder;
        // success is reported as true.
        assertTrue(processor.prepareAudioFile(folder.newFolder("movies"), listOf(clipWithSound(ffmpeg, folder.root))))
        val upload = processor.upload(CaptionsLanguage.ENGLISH) as CaptionsUploadResult.Success
        assertTrue(standIn.uploads.getValue(upload.location).isNotEmpty())

        // The service's transcript comes back as a single caption from 0 to 1800 ms holding all
        // three words.
        assertEquals(
            CaptionsProcessor.TranscribeResult.Success(listOf(CaptionResultsParser.Result(0, 1800, "hello world again"))),
            processor.transcribe(upload.location)
        )
    }

    @Test
    fun aLocationTheServiceDoesNotKnowIsNotFound() = runBlocking {
        // A location that upload never returned yields NotFound.
        assertEquals(CaptionsProcessor.TranscribeResult.NotFound, processor().transcribe("unknown"))
    }

    @Test
    fun uploadWithoutPreparedAudioIsNoSpeech() = runBlocking {
        // Calling upload without first calling prepareAudioFile reports NoSpeechRecognisedError.
        assertEquals(CaptionsUploadResult.NoSpeechRecognisedError, processor().upload(CaptionsLanguage.ENGLISH))
    }
}
