package com.fenriro.sdk.veui.data.captions

import android.app.Application
import android.net.Uri
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.stubs.captions.CaptionsStandIn
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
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
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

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
        val libDir = folder.newFolder("lib")
        val debianFfmpeg = listOf("/usr/bin/ffmpeg", "/usr/local/bin/ffmpeg").first { File(it).exists() }
        Files.createSymbolicLink(Paths.get(libDir.path, "libffmpegbnbexec.so"), Paths.get(debianFfmpeg))
        context.applicationInfo.nativeLibraryDir = libDir.path
        ffmpeg = FFmpeg(context)
        standIn = CaptionsStandIn.start(
            listOf(
                CaptionsStandIn.Word(0, 400, "hello"),
                CaptionsStandIn.Word(500, 900, "world"),
                CaptionsStandIn.Word(1200, 1800, "again")
            )
        )
    }

    @After
    fun tearDown() = standIn.close()

    private fun processor(): CaptionsProcessor {
        val service = CaptionsApiService(Interceptor { it.proceed(it.request()) }).apply {
            initialize(Bundle().apply {
                putString(CaptionsApiService.ARG_CAPTIONS_UPLOAD_URL, standIn.uploadUrl)
                putString(CaptionsApiService.ARG_CAPTIONS_TRANSCRIBE_URL, standIn.transcribeUrl)
                putString(CaptionsApiService.ARG_API_KEY, "key")
            })
        }
        return CaptionsProcessor(context, FFmpegAudioProcessor(ffmpeg), FenriroCaptionsLoader(service), CaptionResultsParser())
    }

    private fun clipWithSound(): VideoRecordRange {
        val video = File(folder.root, "clip.mp4")
        val process = ffmpeg.execute(
            arrayOf(
                "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=64x64:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2",
                "-c:v", "mpeg4", "-c:a", "aac", "-shortest", video.path
            )
        )
        assertEquals(0, process.waitFor())
        return VideoRecordRange(
            durationMs = 2000,
            speed = 1f,
            sourceUri = Uri.fromFile(video),
            drawParams = VideoDrawParams(VideoScaleType.CenterCrop),
            type = VideoSourceType.GALLERY,
            containsAudio = true
        )
    }

    @Test
    fun audioOfTheClipIsTranscribedIntoCaptions() = runBlocking {
        val processor = processor()

        assertTrue(processor.prepareAudioFile(folder.newFolder("movies"), listOf(clipWithSound())))
        val upload = processor.upload(CaptionsLanguage.ENGLISH) as CaptionsUploadResult.Success
        assertTrue(standIn.uploads.getValue(upload.location).isNotEmpty())

        assertEquals(
            CaptionsProcessor.TranscribeResult.Success(listOf(CaptionResultsParser.Result(0, 1800, "hello world again"))),
            processor.transcribe(upload.location)
        )
    }

    @Test
    fun aLocationTheServiceDoesNotKnowIsNotFound() = runBlocking {
        assertEquals(CaptionsProcessor.TranscribeResult.NotFound, processor().transcribe("unknown"))
    }

    @Test
    fun uploadWithoutPreparedAudioIsNoSpeech() = runBlocking {
        assertEquals(CaptionsUploadResult.NoSpeechRecognisedError, processor().upload(CaptionsLanguage.ENGLISH))
    }
}
