package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.core.data.ConnectionState
import kotlinx.coroutines.CoroutineScope

private suspend fun AudioBrowserViewModel.loadTracksWithProgress(
    scope: CoroutineScope,
    category: TrackCategory?,
    filter: String,
    trackLoader: TrackLoader,
    offset: Int,
    limit: Int
) {
    val isConnected = if (category == null) {
        // In this case we load tracks only from local library and don't need internet connection
        true
    } else {
        connectionLiveData.value == ConnectionState.CONNECTED
    }

    // Without a connection nothing is loaded, and only LostInternetConnection is sent.
    if (!isConnected) {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.LostInternetConnection)
    } else {
        val progressJob = if (category == null || offset == 0) {
            // The first page of the list or a search in the local library - show delayed progress
            stopPlayback()
            scope.showDelayedProgress()
        } else {
            // Later pages - no progress from here
            null
        }

        val newStatus = loadTracksInternal(category, filter, trackLoader, offset, limit)
        // The progress job is cancelled as soon as loading returns, on success or failure.
        progressJob?.cancel()
        // A connection error from the loader is reported the same way as having no connection
        // before loading.
        typeActionFlow.tryEmit(
            if (newStatus is LoadingStatus.Error && newStatus.error is TrackLoadingException.ConnectionError) {
                AudioBrowserTypeAction.LostInternetConnection
            } else {
                AudioBrowserTypeAction.SetLoadingStatus(newStatus)
            }
        )
    }
}
