/*
 * Sends PCM audio to a native output in the native-playback-sdk library, through a handle created
 * at construction from the RecordingParams format, sample rate and channel count. A single-permit
 * semaphore serialises every native call, so the sink thread's writes and position queries cannot
 * overlap with setPlaying, flush or release from other threads. A position query fills the shared
 * timestampInfo in place, and isReadyForPlayback and getCanWriteMore read the values from the most
 * recent query.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.core.media.RecordingParams
import java.nio.ByteBuffer
import java.util.concurrent.Semaphore

internal class OboeAudioOutput: AVPlayerAudioOutput {

    companion object {
        /**
         * Loaded once, at class initialisation, before any external function can be called.
         */
        init {
            // Native library with the Oboe audio output
            System.loadLibrary("native-playback-sdk")
        }
    }

    private external fun nativeCreate(format: Int, sampleRate: Int, channelCount: Int): Long
    private external fun nativeRelease(handle: Long)
    private external fun nativePlay(handle: Long)
    private external fun nativePause(handle: Long)
    private external fun nativeWrite(handle: Long, buffer: ByteBuffer, offset: Int, size: Int): Int
    private external fun nativeFlush(handle: Long)
    private external fun nativeGetPlaybackPosition(handle: Long, timestampInfo: AudioTimestampInfo)

    /**
     * framesAvailable -1 means not ready until the first position query, and bufferSize 0 lets
     * getCanWriteMore return true before the native side reports a size.
     */
    private val timestampInfo = AudioTimestampInfo(
        framesRead = 0,
        framesAvailable = -1,
        bufferSize = 0,
        latencyFrames = 0,
    )
    private val samplesSize = RecordingParams.getAudioSampleSize()
    private val mutex = Semaphore(1)
    private var isPlaying: Boolean = false
    private val nativeHandle: Long = run {
        val audioFormatEncoding = RecordingParams.getAudioFormatEncoding()
        val channelCount = RecordingParams.getChannelCount()
        nativeCreate(audioFormatEncoding, RecordingParams.getAudioSampleRate(), channelCount)
    }

    private fun retrieveLastTimestampInfo() {
        nativeGetPlaybackPosition(nativeHandle, timestampInfo)
    }

    override fun isReadyForPlayback(): Boolean {
        return timestampInfo.framesAvailable > 0
    }

    override fun getCanWriteMore(): Boolean {
        // Also true when bufferSize is 0, which means no size has been reported yet.
        return timestampInfo.bufferSize == 0 || timestampInfo.framesAvailable < timestampInfo.bufferSize
    }

    override fun write(data: ByteBuffer) {
        mutex.acquire()
        try {
            // Offset and size are in units of samplesSize; e.g. with position 8, remaining 16 and
            // samplesSize 4, the call gets offset 2 and size 4.
            val framesWritten = nativeWrite(
                handle = nativeHandle,
                buffer = data,
                offset = data.position() / samplesSize,
                size = data.remaining() / samplesSize
            )
            // Advances by the amount accepted, so if 3 are written from position 8 it moves to 20,
            // and AudioSink's hasRemaining loop retries the rest.
            data.position(data.position() + framesWritten * samplesSize)
        } finally {
            mutex.release()
        }
    }

    override fun getPlaybackPositionFrames(): Long {
        mutex.acquire()
        try {
            retrieveLastTimestampInfo()
            // Frames read minus the reported latency, so the result can be negative, which
            // AudioSink treats as no position.
            return timestampInfo.framesRead - timestampInfo.latencyFrames
        } finally {
            mutex.release()
        }
    }

    override fun isPlaying(): Boolean {
        return isPlaying
    }

    override fun setPlaying(value: Boolean) {
        // The flag is checked and changed before the mutex is taken, and only the native call is
        // serialised.
        if( this.isPlaying == value ) {
            return
        }
        this.isPlaying = value
        mutex.acquire()
        try {
            if (value) {
                nativePlay(nativeHandle)
            } else {
                nativePause(nativeHandle)
            }
        } finally {
            mutex.release()
        }
    }

    override fun flush() {
        mutex.acquire()
        try {
            // The stream is paused around nativeFlush and resumed only if it was playing.
            if (isPlaying()) {
                nativePause(nativeHandle)
            }
            nativeFlush(nativeHandle)
            if (isPlaying()) {
                nativePlay(nativeHandle)
            }
        } finally {
            mutex.release()
        }
    }

    override fun release() {
        mutex.acquire()
        try {
            nativeRelease(nativeHandle)
        } finally {
            mutex.release()
        }
    }
}
