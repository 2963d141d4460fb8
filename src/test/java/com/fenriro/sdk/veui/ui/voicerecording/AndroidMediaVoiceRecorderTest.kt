/*
 * Drives AndroidMediaVoiceRecorder against Robolectric's shadow audio input, which fills every
 * read buffer with the byte 7, and checks the size, content and location of what was recorded once
 * the max-length callback fires. The draft manager and its storage are reflection proxies that
 * answer only the two getters used to place the recording file. The test polls the main looper
 * with a wall-clock cap, so callbacks posted there can run. It then calls stopRecording so the
 * recorder's flag and buffer are settled before the asserts, and calls release last.
 */
package com.fenriro.sdk.veui.ui.voicerecording

import android.app.Application
import android.os.Looper
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.veui.data.VoiceRecorderErrorListener
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import fakes.only

/**
 * Job E10, voice-over: the microphone (the host's, fed here by Robolectric's audio source) is
 * recorded as 16-bit mono PCM into the draft's audio directory until the time left on the video
 * runs out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidMediaVoiceRecorderTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own temporary
     * directory; the last asserts expect the recording file's parent to be exactly this directory.
     */
    private val audioDir: File = Files.createTempDirectory("audio").toFile()

    /**
     * Answers only getAudioDir, with audioDir; any other call throws UnsupportedOperationException
     * carrying the method name, so an unexpected dependency fails loudly.
     */
    private val storage = only(MediaSessionStorageProvider::class.java, "getAudioDir", audioDir)
    private val draftManager = only(DraftManager::class.java, "getStorageProvider", storage)

    /**
     * The audio source is static shadow state, so it is cleared after each test to keep the byte-7
     * source out of later tests in the same JVM.
     */
    @After
    fun clearSource() = ShadowAudioRecord.clearSource()

    @Test
    fun recordsUntilTheMaxLengthThenCallsBack() {
        // Each read reports the full requested size, so the recorder never waits for input and
        // every byte it keeps is 7.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                audioData.fill(7, offsetInBytes, offsetInBytes + sizeInBytes)
                return sizeInBytes
            }
        })
        val recorder = AndroidMediaVoiceRecorder(MediaFileNameHelper(), draftManager)
        val errors = mutableListOf<Throwable?>()
        recorder.prepare(object : VoiceRecorderErrorListener {
            override fun onError(throwable: Throwable?) {
                errors += throwable
            }
        })
        var timedOut = false
        // The lambda is the max-length callback; it only sets timedOut, which the polling loop
        // below watches.
        recorder.startRecording(100) { timedOut = true }

        // If the callback never fires, the 5 s cap ends the loop and assertTrue(timedOut) fails
        // rather than hanging the run.
        val deadline = System.currentTimeMillis() + 5_000
        while (!timedOut && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        recorder.stopRecording()

        assertTrue(timedOut)
        assertFalse(recorder.isRecordingInProgress)
        assertEquals(emptyList<Throwable?>(), errors)
        // 100 ms of 44.1 kHz mono 16-bit samples.
        assertEquals(8_820, recorder.recordedBytesArray.size)
        assertTrue(recorder.recordedBytesArray.all { it == 7.toByte() })
        assertEquals(audioDir, recorder.recordingFile.parentFile)
        assertTrue(recorder.recordingFile.name.matches(Regex("voice_\\d{8}_\\d{6}_\\d{3}\\.wav")))
        recorder.release()
    }
}
