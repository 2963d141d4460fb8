package com.fenriro.sdk.veui.ui.trimmer

import kotlinx.coroutines.delay

/**
 * Restarts playback from the beginning after a short pause.
 */
private suspend fun VideoTrimmerViewModel.handleVolumeChangesCoroutine() {
    // wait for 100 millis
    delay(100)

    // Start playing video
    videoPlayer?.seekTo(0)
    playVideo()
}
