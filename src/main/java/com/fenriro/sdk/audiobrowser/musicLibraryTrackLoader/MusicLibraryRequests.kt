/*
 * Turns org.json objects from the music library server into response types: tracks, playlist-like
 * categories, paging parameters and the home page that combines them. deserializeMusicLibraryHome
 * drives the others: it reads three arrays and hands each element to the track or category reader,
 * so one malformed element fails the whole page. getString, getLong, getInt and getJSONArray throw
 * JSONException when a key is absent, so every field read with them is mandatory.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.fenriro.sdk.core.ext.getStringOrNull

import org.json.JSONObject

/**
 * Both number and size are required here, unlike the Moshi adapter for PageParams, which falls
 * back to a size of 500 when size is missing.
 */
fun JSONObject.deserializePageParams() =
    PageParams(pageNumber = getInt(KEY_NUMBER), size = getInt(KEY_SIZE))

fun JSONObject.deserializeMusicLibraryTrack(): MusicLibraryTrackResponse {

    val trackId = getString(KEY_EXTERNAL_ID)
    val title = getString(KEY_TITLE)
    val subtitle = getString(KEY_SUBTITLE)
    val artist = getString(KEY_ARTIST)
    val album = getString(KEY_ALBUM)
    val duration = getLong(KEY_DURATION)
    val url = getString(KEY_URL)
    // Only genre, mood and image_url are read with getStringOrNull, and they fill the nullable
    // fields of MusicLibraryTrackResponse.
    val genre = getStringOrNull(KEY_GENRE)
    val mood = getStringOrNull(KEY_MOOD)
    val imageUrl = getStringOrNull(KEY_IMAGE_URL)

    return MusicLibraryTrackResponse(
        trackId = trackId,
        title = title,
        subtitle = subtitle,
        artist = artist,
        album = album,
        duration = duration,
        url = url,
        genre = genre,
        mood = mood,
        imageUrl = imageUrl
    )
}

/**
 * Used for both genre playlists and collections, because the JSON does not say which kind of
 * category it is; the caller sets the kind.
 */
fun JSONObject.deserializeMusicLibraryCategory(): MusicLibraryPlaylistResponse {

    val playlistId = getString(KEY_PLAYLIST_ID)
    val title = getString(KEY_TITLE)
    val imageUrl = getStringOrNull(KEY_IMAGE_URL)

    return MusicLibraryPlaylistResponse(
        id = playlistId,
        title = title,
        imageUrl = imageUrl
    )
}

fun JSONObject.deserializeMusicLibraryHome(): RequestHomePageResponse {

    val popularTracksArray = getJSONArray("popular_tracks")
    val popularTracks = mutableListOf<MusicLibraryTrackResponse>()

    for (index in 0 until popularTracksArray.length()) {
        val jsonObject = popularTracksArray.getJSONObject(index)
        popularTracks.add(jsonObject.deserializeMusicLibraryTrack())
    }

    val genrePlaylistsArray = getJSONArray("genre_playlists")
    val genrePlaylists = mutableListOf<MusicLibraryPlaylistResponse>()

    for (index in 0 until genrePlaylistsArray.length()) {
        val jsonObject = genrePlaylistsArray.getJSONObject(index)
        genrePlaylists.add(jsonObject.deserializeMusicLibraryCategory())
    }

    val collectionsArray = getJSONArray("collections")
    val collections = mutableListOf<MusicLibraryPlaylistResponse>()

    for (index in 0 until collectionsArray.length()) {
        val jsonObject = collectionsArray.getJSONObject(index)
        collections.add(jsonObject.deserializeMusicLibraryCategory())
    }

    return RequestHomePageResponse(
        popularTracks = popularTracks,
        genrePlaylists = genrePlaylists,
        collections = collections
    )
}

private const val KEY_EXTERNAL_ID = "external_id"
private const val KEY_TITLE = "title"
private const val KEY_SUBTITLE = "subtitle"
private const val KEY_ARTIST = "artist"
private const val KEY_ALBUM = "album"
/**
 * number and size match the Json names on PageParams, so this reader and the Moshi adapter accept
 * the same paging object.
 */
private const val KEY_NUMBER = "number"
private const val KEY_SIZE = "size"

private const val KEY_DURATION = "duration"
private const val KEY_URL = "url"
private const val KEY_GENRE = "genre"
private const val KEY_MOOD = "mood"
private const val KEY_IMAGE_URL = "image_url"

/**
 * Default number of items requested per page.
 */
const val ITEMS_PER_PAGE_NUMBER = 500

private const val KEY_PLAYLIST_ID = "playlist_id"
