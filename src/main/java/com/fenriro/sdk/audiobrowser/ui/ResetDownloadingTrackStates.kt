/*
 * Clears the downloading mark on every track in a list; only track items are kept, so other kinds
 * are dropped.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData

private object ResetDownloadingTrackStates : (List<BrowserTrackData>) -> List<BrowserTrackData> {
    override fun invoke(initialList: List<BrowserTrackData>): List<BrowserTrackData> =
        initialList
            .filterIsInstance<BrowserTrackData.Track>()
            .map { item -> item.copy(isDownloading = false) }
}
