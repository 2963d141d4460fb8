/*
 * Error kinds of the audio browser, each fixing the message and icon its error view shows.
 * MubertApiExceptionParser picks ClientError for HTTP 400–499 and Unknown for any other code.
 */
package com.fenriro.sdk.audiobrowser.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.audiobrowser.R

/**
 * Why tracks or categories could not be shown, with the message and icon of the error view.
 */
sealed class TrackLoadingException(
    @StringRes val messageResId: Int,
    @DrawableRes val iconResId: Int
) : Exception() {

    /**
     * Unknown, ClientError and ConnectionError share the loading-error icon and differ only in
     * their message.
     */
    class Unknown : TrackLoadingException(
        R.string.audio_browser_error_unknown_server,
        R.drawable.ic_music_error_loading
    )

    class ClientError : TrackLoadingException(
        R.string.audio_browser_error_unknown_client,
        R.drawable.ic_music_error_loading
    )

    class ConnectionError : TrackLoadingException(
        R.string.audio_browser_connection_error_message,
        R.drawable.ic_music_error_loading
    )

    /**
     * The two empty-result kinds use the empty-list icon, and the two NotFound kinds below use the
     * no-matches icon.
     */
    class EmptyCategory : TrackLoadingException(
        R.string.audio_browser_title_empty_category,
        R.drawable.ic_music_error_empty_list
    )

    class EmptyLibrary : TrackLoadingException(
        R.string.audio_browser_error_empty_library,
        R.drawable.ic_music_error_empty_list
    )

    class TracksNotFound : TrackLoadingException(
        R.string.audio_browser_error_tracks_not_found,
        R.drawable.ic_search_no_matches
    )

    class CategoriesNotFound : TrackLoadingException(
        R.string.audio_browser_error_categories_not_found,
        R.drawable.ic_search_no_matches
    )
}
