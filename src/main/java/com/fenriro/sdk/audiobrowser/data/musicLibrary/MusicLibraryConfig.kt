package com.fenriro.sdk.audiobrowser.data.musicLibrary

/**
 * A blank URL or header value switches off the feature that needs it; whitespace-only counts as
 * blank.
 */
data class MusicLibraryConfig(
    var authHeaderName: String = "",
    var authHeaderValue: String = "",
    val allTracksUrl: String = "",
    val homeUrl: String = "",
    val collectionsUrl: String = "",
    val genresUrl: String = "",
    val collectionTracksUrl: String = "",
    val genreTracksUrl: String = "",
    val favoriteTracksUrl: String = "",
    val addFavoriteTrackUrl: String = "",
    val removeFavoriteTrackUrl: String = "",
    val recentTrackUrl: String = "",
    val searchTracksUrl: String = "",
    val tracksPerPage: Int = 20
) {
    // favorites need an auth header value and all favorite urls
    fun isFavoritesEnabled() = !authHeaderValue.isBlank() && !favoriteTracksUrl.isBlank()
            && !addFavoriteTrackUrl.isBlank() && !removeFavoriteTrackUrl.isBlank()

    // recent tracks need an auth header value and the recent url
    fun isRecentEnabled() = !authHeaderValue.isBlank() && !recentTrackUrl.isBlank()

    /**
     * Search needs only its URL, not the auth header.
     */
    fun isSearchEnabled() = !searchTracksUrl.isBlank()

    /**
     * The library is available only when both the home and all-tracks URLs are set.
     */
    fun isMusicLibraryAvailable() = !homeUrl.isBlank() && !allTracksUrl.isBlank()
}
