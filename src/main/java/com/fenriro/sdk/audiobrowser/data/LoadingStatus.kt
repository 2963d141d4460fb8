package com.fenriro.sdk.audiobrowser.data

/**
 * Loading state of the list shown in the audio browser.
 */
sealed class LoadingStatus {

    data class InProgress(val isRetry: Boolean) : LoadingStatus()

    data class Success(val trackList: List<BrowserTrackData>) : LoadingStatus()

    /**
     * A next page is being loaded below the tracks already shown.
     */
    data class SuccessLoadMore(val trackList: List<BrowserTrackData>) : LoadingStatus()

    data class Error(val error: TrackLoadingException) : LoadingStatus()
}
