/*
 * Converts RequestAllTracksResponse to and from a JSON object with the keys next_page,
 * previous_page and tracks. One PageParams adapter serves both page links and a list adapter
 * handles the tracks. fromJson stores each value in a local as its key appears, in any order, and
 * builds the object only after endObject, so tracks is the one mandatory key. toJson passes all
 * three fields to their adapters in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RequestAllTracksResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RequestAllTracksResponse>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("next_page", "previous_page", "tracks")

    /**
     * Shared by next_page and previous_page. A null result is stored as is, so either link may be
     * absent or null without error.
     */
    private val nullablePageParamsAdapter: JsonAdapter<PageParams?> =
        moshi.adapter(PageParams::class.java, emptySet(), "nextPage")

    private val listOfMusicLibraryTrackResponseAdapter:
            JsonAdapter<List<MusicLibraryTrackResponse>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    MusicLibraryTrackResponse::class.java), emptySet(), "tracks")

    override fun fromJson(reader: JsonReader): RequestAllTracksResponse {
        var nextPage: PageParams? = null
        var prevPage: PageParams? = null
        var tracks: List<MusicLibraryTrackResponse>? = null
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> nextPage = nullablePageParamsAdapter.fromJson(reader)
                1 -> prevPage = nullablePageParamsAdapter.fromJson(reader)
                2 -> {
                    // A null tracks value is rejected here, and a missing tracks key is rejected
                    // below by missingProperty.
                    tracks = listOfMusicLibraryTrackResponseAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("tracks", "tracks", reader)
                }
                -1 -> {
                    // An unknown key is dropped together with its whole value, nested objects
                    // included.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"next_page":null,"tracks":[]}, nextPage is null, prevPage stays null because it was
        // never seen, and tracks is an empty list, which is accepted.
        return RequestAllTracksResponse(
            nextPage = nextPage,
            prevPage = prevPage,
            tracks = tracks ?: throw Util.missingProperty("tracks", "tracks", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RequestAllTracksResponse?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("next_page")
        nullablePageParamsAdapter.toJson(writer, value_.nextPage)
        writer.name("previous_page")
        nullablePageParamsAdapter.toJson(writer, value_.prevPage)
        writer.name("tracks")
        listOfMusicLibraryTrackResponseAdapter.toJson(writer, value_.tracks)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(46) {
            append("GeneratedJsonAdapter(").append("RequestAllTracksResponse").append(')')
        }
    }
}
