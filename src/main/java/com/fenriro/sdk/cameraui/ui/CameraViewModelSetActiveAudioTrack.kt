/*
 * Sets the active audio track by assigning it to audioTrackHolder.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.data.TrackData

internal fun CameraViewModel.launchSetActiveAudioTrack(trackData: TrackData) {
    audioTrackHolder.audioTrack = trackData
}
