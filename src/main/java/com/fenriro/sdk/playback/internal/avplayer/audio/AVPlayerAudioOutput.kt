package com.fenriro.sdk.playback.internal.avplayer.audio

import java.nio.ByteBuffer

/**
 * Target of AudioSink. flush, write and release may block and throw InterruptedException.
 */
internal interface AVPlayerAudioOutput {

    @Throws(InterruptedException::class)
    fun flush()

    val canWriteMore: Boolean

    val isReadyForPlayback: Boolean

    @Throws(InterruptedException::class)
    fun write(buffer: ByteBuffer)

    val playbackPositionFrames: Long

    var isPlaying: Boolean

    @Throws(InterruptedException::class)
    fun release()
}
