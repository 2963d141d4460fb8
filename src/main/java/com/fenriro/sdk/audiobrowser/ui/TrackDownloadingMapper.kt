/*
 * Marks the track being downloaded in a list: the item whose id matches the started download gets
 * the flag, all others lose it, and non-track items are dropped.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData

private class TrackDownloadingMapper(private val track: AudioBrowserStateAction.StartDownloadingTrack) :
    (List<BrowserTrackData>) -> List<BrowserTrackData> {
    override fun invoke(initialList: List<BrowserTrackData>): List<BrowserTrackData> =
        initialList
            .filterIsInstance<BrowserTrackData.Track>()
            .map { item -> item.copy(isDownloading = item.durationTrackData.id == track.track.id) }
}
