/*
 * Captures microphone audio into an in-memory buffer for one take at a time. prepare must run
 * first to create the AudioRecord; startRecording then clears the buffer, picks a fresh file name
 * and starts a background thread that reads until stopped, until the time limit is reached, or
 * until a read fails. Errors and the timeout are posted to the main thread. stopRecording waits
 * for the reader thread, and release frees the microphone.
 */
package com.fenriro.sdk.veui.ui.voicerecording

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.data.VoiceRecorderErrorListener
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Records the voice-over from the device microphone as 16-bit mono PCM. The music editor writes
 * the recorded bytes as a WAV file at recordingFile, in the draft's audio directory.
 */
internal class AndroidMediaVoiceRecorder(
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val draftManager: DraftManager
) : VoiceRecorder {

    override val sampleRate: Int = SAMPLE_RATE
    override val channels: Int = 1

    /**
     * Written by the reader thread and read by callers, so every access locks on this stream.
     */
    private val recordedBytes = ByteArrayOutputStream()
    /**
     * Returns a copy taken under the lock, so later writes do not change an array already handed
     * out.
     */
    override val recordedBytesArray: ByteArray
        get() = synchronized(recordedBytes) { recordedBytes.toByteArray() }

    /**
     * Volatile so the reader thread sees the stop set by another thread, and callers see the stop
     * set by the reader thread.
     */
    @Volatile
    override var isRecordingInProgress: Boolean = false
        private set

    override var recordingFile: File = newRecordingFile()
        private set

    private var audioRecord: AudioRecord? = null
    private var errorListener: VoiceRecorderErrorListener? = null
    private var readingThread: Thread? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    @SuppressLint("MissingPermission")
    override fun prepare(errorListener: VoiceRecorderErrorListener) {
        this.errorListener = errorListener
        // If the size is an error code, the constructor throws, and the catch below reports it.
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, ENCODING)
        try {
            val record = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, ENCODING, bufferSize)
            // A record that fails to initialise is released at once and never stored, so
            // startRecording will report it as not prepared.
            if (record.state != AudioRecord.STATE_INITIALIZED) {
                record.release()
                errorListener.onError(IllegalStateException("Microphone is not available"))
                return
            }
            audioRecord = record
        } catch (e: RuntimeException) {
            errorListener.onError(e)
        }
    }

    /**
     * Starts a new take; it stops by itself after maxRecordingTimeMs and then calls
     * onRecordingTimeout on the main thread.
     */
    override fun startRecording(maxRecordingTimeMs: Long, onRecordingTimeout: () -> Unit) {
        val record = audioRecord ?: run {
            errorListener?.onError(IllegalStateException("Recorder is not prepared"))
            return
        }
        synchronized(recordedBytes) { recordedBytes.reset() }
        recordingFile = newRecordingFile()
        // Multiplied before dividing, in Long. For example, 10000 ms gives 10000 * 44100 * 2 * 1 /
        // 1000 = 882000 bytes.
        val maxBytes = maxRecordingTimeMs * SAMPLE_RATE * BYTES_PER_SAMPLE * channels / 1000
        try {
            record.startRecording()
        } catch (e: IllegalStateException) {
            errorListener?.onError(e)
            return
        }
        isRecordingInProgress = true
        readingThread = Thread({
            val buffer = ByteArray(READ_BUFFER_SIZE)
            var total = 0L
            while (isRecordingInProgress) {
                val read = record.read(buffer, 0, buffer.size)
                if (read < 0) {
                    isRecordingInProgress = false
                    mainHandler.post { errorListener?.onError(IllegalStateException("Microphone read failed: $read")) }
                    break
                }
                // Clamps the last chunk so the buffer never exceeds maxBytes. With 880000 bytes
                // stored and 4096 read, only 2000 bytes are written.
                val count = minOf(read.toLong(), maxBytes - total).toInt()
                synchronized(recordedBytes) { recordedBytes.write(buffer, 0, count) }
                total += count
                // Ending the loop only stops reading; the AudioRecord keeps running until
                // stopRecording or release.
                if (total >= maxBytes) {
                    isRecordingInProgress = false
                    mainHandler.post(onRecordingTimeout)
                }
            }
        }, THREAD_NAME).apply { start() }
    }

    override fun stopRecording() {
        isRecordingInProgress = false
        // Skips the join when called from the reader thread, which would otherwise wait forever on
        // itself.
        if (readingThread != Thread.currentThread()) {
            readingThread?.join()
        }
        readingThread = null
        // stop is called only while recording, since stopping an uninitialised record throws.
        audioRecord?.takeIf { it.recordingState == AudioRecord.RECORDSTATE_RECORDING }?.stop()
    }

    override fun release() {
        // Stops and joins the reader first, so the record is not released while it is still being
        // read.
        stopRecording()
        audioRecord?.release()
        audioRecord = null
        errorListener = null
    }

    private fun newRecordingFile() =
        File(draftManager.getStorageProvider().audioDir, "$FILE_PREFIX${mediaFileNameHelper.generateTimestampName()}.wav")

    private companion object {
        const val SAMPLE_RATE = 44100
        const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        const val BYTES_PER_SAMPLE = 2
        const val READ_BUFFER_SIZE = 4096
        const val FILE_PREFIX = "voice_"
        const val THREAD_NAME = "AndroidMediaVoiceRecorder"
    }
}
