/*
 * Audio recorder contract: prepare takes an error listener, startRecording takes a time limit plus
 * a timeout callback, and properties describe the output.
 */
package com.fenriro.sdk.veui.data

import java.io.File

interface VoiceRecorder {
    val sampleRate: Int
    val channels: Int
    val recordedBytesArray: ByteArray
    val isRecordingInProgress: Boolean
    val recordingFile: File

    fun prepare(errorListener: VoiceRecorderErrorListener)
    fun startRecording(maxRecordingTimeMs: Long, onRecordingTimeout: () -> Unit)
    fun stopRecording()
    fun release()
}
