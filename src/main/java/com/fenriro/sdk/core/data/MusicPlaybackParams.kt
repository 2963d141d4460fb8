package com.fenriro.sdk.core.data

/**
 * How music plays while recording.
 */
interface MusicPlaybackParams {

    /**
     * True to start the track again when it ends, false to stop recording at its end.
     */
    val shouldLoopPlayback: Boolean
}
