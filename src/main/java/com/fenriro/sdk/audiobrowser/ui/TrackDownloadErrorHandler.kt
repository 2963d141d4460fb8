/*
 * Reports a failed track download to the view model's action flow as one UI action.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException

private class TrackDownloadErrorHandler(
    private val viewModel: AudioBrowserViewModel
) : (TrackLoadingException) -> Unit {
    override fun invoke(exception: TrackLoadingException) {
        // Connection errors become the lost-connection action; any other error is shown as an
        // error loading status.
        viewModel.typeActionFlow.tryEmit(
            when (exception) {
                is TrackLoadingException.ConnectionError -> {
                    AudioBrowserTypeAction.LostInternetConnection
                }
                else -> {
                    AudioBrowserTypeAction.SetLoadingStatus(LoadingStatus.Error(exception))
                }
            }
        )
    }
}
