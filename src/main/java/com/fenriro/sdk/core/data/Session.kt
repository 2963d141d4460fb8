package com.fenriro.sdk.core.data

import com.fenriro.sdk.core.media.VideoDetails

/**
 * One restored screen of a draft: its type, its videos and, for the camera, the music track.
 */
data class Session(
    val type: SessionType,
    val videoRecords: List<VideoDetails>,
    val musicTrack: TrackData? = null
)
