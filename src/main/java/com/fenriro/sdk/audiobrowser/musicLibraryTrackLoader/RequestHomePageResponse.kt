/*
 * Holds the three home page lists: popular tracks, genre playlists and collections. Each list is
 * required when read, and @JvmSuppressWildcards keeps the list types free of wildcards.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestHomePageResponse(
        @Json(name = "popular_tracks")
        val popularTracks: @JvmSuppressWildcards List<MusicLibraryTrackResponse>,
        @Json(name = "genre_playlists")
        val genrePlaylists: @JvmSuppressWildcards List<MusicLibraryPlaylistResponse>,
        @Json(name = "collections")
        val collections: @JvmSuppressWildcards List<MusicLibraryPlaylistResponse>
)
