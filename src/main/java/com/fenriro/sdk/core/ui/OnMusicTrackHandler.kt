package com.fenriro.sdk.core.ui

import com.fenriro.sdk.core.data.TrackData

/**
 * Handles a selected music track.
 */
interface OnMusicTrackHandler {

    /**
     * Handles the given music track.
     *
     * @param trackData Selected music track, or null when none was chosen
     */
    fun handleMusicTrack(trackData: TrackData?)
}
