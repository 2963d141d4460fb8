/*
 * Declares an audio output that takes written buffers and can be flushed and released, where those
 * calls may block and be interrupted, while its playing state and frame position are queried.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import java.nio.ByteBuffer

interface AVPlayerAudioOutput {

    @Throws(InterruptedException::class)
    fun flush()

    fun getCanWriteMore(): Boolean

    fun isReadyForPlayback(): Boolean

    @Throws(InterruptedException::class)
    fun write(buffer: ByteBuffer)

    fun getPlaybackPositionFrames(): Long

    fun isPlaying(): Boolean

    fun setPlaying(value: Boolean)

    @Throws(InterruptedException::class)
    fun release()
}
