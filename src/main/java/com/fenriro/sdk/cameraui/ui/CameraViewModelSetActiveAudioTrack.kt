package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.data.TrackData

internal fun CameraViewModel.setActiveAudioTrack(trackData: TrackData) {
    // Passes the track to audioTrackHolder as given, without checking it.
    audioTrackHolder.setAudioTrack(trackData)
}
