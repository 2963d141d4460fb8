/*
 * Contract for loading and clearing auto-cut music tracks and for downloading, cancelling and
 * deleting a track, with results and download progress exposed as flows.
 */
package com.fenriro.sdk.ve.data.autocut

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface AutoCutMusicHelper {
    val autoCutMusicResult: Flow<List<AutoCutTrack>>
    /**
     * As a StateFlow, it always holds the latest download state for new collectors.
     */
    val downloadingState: StateFlow<DownloadState>

    suspend fun loadMusicTracks()
    suspend fun clearLoadedMusicTracks()
    fun downloadTrack(downloadingScope: CoroutineScope, trackId: String, url: String)
    fun cancelTrackDownloading()
    fun deleteCurrentTrack()
}
