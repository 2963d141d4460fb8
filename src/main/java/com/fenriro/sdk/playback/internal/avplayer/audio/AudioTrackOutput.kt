/*
 * Plays PCM audio through an Android AudioTrack in streaming mode, in stereo, with the encoding
 * and rate from RecordingParams. write is non-blocking, and bytesWritten counts the bytes accepted
 * since the last flush; that count decides both readiness and whether more may be written. play
 * and pause are issued only when the tracked flag changes, and flush restores the previous play
 * state afterwards.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.fenriro.sdk.core.media.RecordingParams
import java.nio.ByteBuffer
import kotlin.math.max

internal class AudioTrackOutput : AVPlayerAudioOutput {

    /**
     * Bytes per second, computed as sample size times sample rate; with 4-byte samples at 48000 Hz
     * this is 192000, so the quarter used below is 48000 bytes.
     */
    private val oneSecBufferSize =
        RecordingParams.getAudioSampleSize().toLong() * RecordingParams.getAudioSampleRate()

    private val audioAttributes = AudioAttributes.Builder()
        .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
        .setUsage(AudioAttributes.USAGE_MEDIA)
        .build()

    private val audioFormat = AudioFormat.Builder()
        .setEncoding(RecordingParams.getAudioFormatEncoding())
        .setSampleRate(RecordingParams.getAudioSampleRate())
        .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
        .build()

    /**
     * At least the platform minimum, and never less than about a quarter second of audio.
     */
    private val audioBufferSize = max(
        AudioTrack.getMinBufferSize(
            RecordingParams.getAudioSampleRate(),
            AudioFormat.CHANNEL_OUT_STEREO,
            RecordingParams.getAudioFormatEncoding(),
        ),
        oneSecBufferSize.toInt() / 4
    )

    private val audioTrack = AudioTrack(
        audioAttributes,
        audioFormat,
        audioBufferSize,
        AudioTrack.MODE_STREAM,
        AudioManager.AUDIO_SESSION_ID_GENERATE
    )

    private var bytesWritten = 0L

    @Volatile
    private var isPlaying = false

    override fun isReadyForPlayback(): Boolean = bytesWritten != 0L

    /**
     * bytesWritten only grows until flush, so once the buffer size has been written this stays
     * false until the next flush.
     */
    override fun getCanWriteMore(): Boolean = bytesWritten < audioBufferSize

    override fun write(data: ByteBuffer) {
        // With WRITE_NON_BLOCKING, AudioTrack may accept fewer bytes than remain and advances the
        // buffer position by the amount it accepted.
        val bytes = audioTrack.write(data, data.remaining(), AudioTrack.WRITE_NON_BLOCKING).toLong()
        bytesWritten += bytes
    }

    override fun getPlaybackPositionFrames(): Long = audioTrack.playbackHeadPosition.toLong()

    override fun isPlaying(): Boolean = isPlaying

    override fun setPlaying(value: Boolean) {
        if (isPlaying == value) {
            return
        }
        isPlaying = value
        if (value) {
            audioTrack.play()
        } else {
            audioTrack.pause()
        }
    }

    override fun flush() {
        // AudioTrack discards queued data only while it is paused or stopped, so it is paused
        // first and play is resumed afterwards if it was playing.
        audioTrack.pause()
        audioTrack.flush()
        bytesWritten = 0
        if (isPlaying()) {
            audioTrack.play()
        }
    }

    override fun release() = audioTrack.release()
}
