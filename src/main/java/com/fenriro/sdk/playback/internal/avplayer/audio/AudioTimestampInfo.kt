package com.fenriro.sdk.playback.internal.avplayer.audio

import androidx.annotation.Keep

/**
 * Audio playback position, filled in by native code.
 */
@Keep
internal data class AudioTimestampInfo(
    var framesRead: Long,
    var framesAvailable: Int,
    var bufferSize: Int,
    var latencyFrames: Long        // latency expressed in frames
){
    /**
     * Refills this instance in place, so position reads do not allocate a new object.
     */
    fun set(
        framesRead: Long,
        framesAvailable: Int,
        bufferSize: Int,
        latencyFrames: Long,
    ) {
        this.framesRead = framesRead
        this.framesAvailable = framesAvailable
        this.bufferSize = bufferSize
        this.latencyFrames = latencyFrames
    }
}
