package com.fenriro.sdk.core.data

import androidx.lifecycle.LiveData

/**
 * Keeps the music track chosen for recording.
 */
interface AudioTrackHolder {

    /**
     * The chosen track, null when there is none. Setting it updates [audioTrackData].
     */
    var audioTrack: TrackData?

    val audioTrackData: LiveData<TrackData?>
}
