/*
 * Passes each finished download's updated track data to the view model as a finish-downloading
 * action through its action flow.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.domain.DurationTrackData

private class TrackDownloadUpdateHandler(
    private val viewModel: AudioBrowserViewModel
) : (DurationTrackData) -> Unit {
    override fun invoke(updatedTrackData: DurationTrackData) {
        viewModel.typeActionFlow.tryEmit(AudioBrowserTypeAction.FinishDownloadingTrack(updatedTrackData))
    }
}
