/*
 * Maps RequestHomePageResponse to and from a JSON object with the keys popular_tracks,
 * genre_playlists and collections. One list adapter handles the tracks, and a second is shared by
 * both playlist keys because they hold the same element type. fromJson fills a nullable local for
 * each key in whatever order the keys arrive, then requires all three at the end. A single missing
 * or null list therefore aborts the whole parse. toJson writes the keys in the order the
 * properties are declared.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RequestHomePageResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RequestHomePageResponse>() {

    /**
     * The positions here are cases 0, 1 and 2 in fromJson. Reordering this list without changing
     * the when branches would send values to the wrong property.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("popular_tracks", "genre_playlists", "collections")

    private val listOfMusicLibraryTrackResponseAdapter: JsonAdapter<List<MusicLibraryTrackResponse>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    MusicLibraryTrackResponse::class.java), emptySet(), "popularTracks")

    /**
     * Used for both genre_playlists and collections.
     */
    private val listOfMusicLibraryPlaylistResponseAdapter:
            JsonAdapter<List<MusicLibraryPlaylistResponse>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    MusicLibraryPlaylistResponse::class.java), emptySet(), "genrePlaylists")

    override fun fromJson(reader: JsonReader): RequestHomePageResponse {
        var popularTracks: List<MusicLibraryTrackResponse>? = null
        var genrePlaylists: List<MusicLibraryPlaylistResponse>? = null
        var collections: List<MusicLibraryPlaylistResponse>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // In each error the first name is the Kotlin property and the second is the
                    // JSON key, so a null under popular_tracks reports both popularTracks and
                    // popular_tracks.
                    popularTracks = listOfMusicLibraryTrackResponseAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("popularTracks", "popular_tracks", reader)
                }
                1 -> {
                    genrePlaylists = listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("genrePlaylists", "genre_playlists", reader)
                }
                2 -> {
                    collections = listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("collections", "collections", reader)
                }
                -1 -> {
                    // Unmatched names are not consumed by selectName, so the name is skipped
                    // before its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"popular_tracks":[],"genre_playlists":[]}, the loop ends with collections still
        // null, so missingProperty throws for collections even though the other two lists were
        // parsed. Empty lists are accepted.
        return RequestHomePageResponse(
                popularTracks = popularTracks ?:
                throw Util.missingProperty("popularTracks", "popular_tracks", reader),
                genrePlaylists = genrePlaylists ?:
                throw Util.missingProperty("genrePlaylists", "genre_playlists", reader),
                collections = collections ?:
                throw Util.missingProperty("collections", "collections", reader)
        )
    }

    override fun toJson(writer: JsonWriter, response: RequestHomePageResponse?) {
        if (response == null) {
            throw NullPointerException(
                    "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("popular_tracks")
        listOfMusicLibraryTrackResponseAdapter.toJson(writer, response.popularTracks)
        writer.name("genre_playlists")
        listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, response.genrePlaylists)
        writer.name("collections")
        listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, response.collections)
        writer.endObject()
    }

    override fun toString(): String {
        // 45 = 21 + 23 + 1, the exact length of the returned string.
        return buildString(45) {
            append("GeneratedJsonAdapter(").append("RequestHomePageResponse").append(')')
        }
    }
}
