/*
 * Reads and writes RequestTracksResponse as a JSON object with five keys, of which only tracks is
 * required. Both page links share one nullable PageParams adapter, and playlist_id and title share
 * one nullable String adapter, so a null value and an absent key both leave the field null.
 * fromJson collects values for each key in any order and builds the response after endObject.
 * toJson passes every field, null or not, to its adapter in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RequestTracksResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RequestTracksResponse>() {

    /**
     * The order here matches cases 0 to 4 below; for example, "title" is 3.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("next_page",
                "previous_page",
                "playlist_id",
                "title",
                "tracks")

    private val nullablePageParamsAdapter: JsonAdapter<PageParams?> =
            moshi.adapter(PageParams::class.java, emptySet(), "nextPage")

    /**
     * Shared by playlist_id and title.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "playlistId")

    private val listOfMusicLibraryTrackResponseAdapter:
            JsonAdapter<List<MusicLibraryTrackResponse>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    MusicLibraryTrackResponse::class.java), emptySet(), "tracks")

    override fun fromJson(reader: JsonReader): RequestTracksResponse {
        var nextPage: PageParams? = null
        var prevPage: PageParams? = null
        var playlistId: String? = null
        var title: String? = null
        var tracks: List<MusicLibraryTrackResponse>? = null
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> nextPage = nullablePageParamsAdapter.fromJson(reader)
                1 -> prevPage = nullablePageParamsAdapter.fromJson(reader)
                // Duplicate keys overwrite, so the last playlist_id in the object is kept.
                2 -> playlistId = nullableStringAdapter.fromJson(reader)
                3 -> title = nullableStringAdapter.fromJson(reader)
                4 -> {
                    // tracks is the only property that throws on null.
                    tracks = listOfMusicLibraryTrackResponseAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("tracks", "tracks", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"title":"Rock","tracks":[],"extra":1}, the extra key is skipped, nextPage, prevPage
        // and playlistId stay null, title is "Rock" and tracks is empty.
        return RequestTracksResponse(
            nextPage = nextPage,
            prevPage = prevPage,
            playlistId = playlistId,
            title = title,
            tracks = tracks ?: throw Util.missingProperty("tracks", "tracks", reader)
        )
    }

    override fun toJson(writer: JsonWriter, response: RequestTracksResponse?) {
        if (response == null) {
            throw NullPointerException(
                    "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("next_page")
        nullablePageParamsAdapter.toJson(writer, response.nextPage)
        writer.name("previous_page")
        nullablePageParamsAdapter.toJson(writer, response.prevPage)
        writer.name("playlist_id")
        nullableStringAdapter.toJson(writer, response.playlistId)
        writer.name("title")
        nullableStringAdapter.toJson(writer, response.title)
        writer.name("tracks")
        listOfMusicLibraryTrackResponseAdapter.toJson(writer, response.tracks)
        writer.endObject()
    }

    override fun toString(): String {
        // 43 = 21 + 21 + 1, the exact length of the returned string.
        return buildString(43) {
            append("GeneratedJsonAdapter(").append("RequestTracksResponse").append(')')
        }
    }
}
