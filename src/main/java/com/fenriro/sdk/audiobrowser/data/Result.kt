package com.fenriro.sdk.audiobrowser.data

/**
 * Outcome of a loader or downloader call: the loaded data, or the loading error to show.
 */
sealed class Result<out T> {

    data class Data<out T>(val data: T) : Result<T>()

    data class Failure(val exception: TrackLoadingException) : Result<Nothing>()
}
