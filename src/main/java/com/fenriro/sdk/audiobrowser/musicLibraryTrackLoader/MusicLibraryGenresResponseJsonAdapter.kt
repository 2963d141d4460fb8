/*
 * Reads and writes MusicLibraryGenresResponse as a JSON object with one "genres" key, and relies
 * on Moshi's List<MusicLibraryPlaylistResponse> adapter for each element. During fromJson, unknown
 * keys are skipped, a null value throws at once, and an absent key throws only after endObject.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class MusicLibraryGenresResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MusicLibraryGenresResponse>() {
    /**
     * Name index 0 maps to "genres", and anything unmatched yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("genres")

    private val listOfMusicLibraryPlaylistResponseAdapter:
        JsonAdapter<List<MusicLibraryPlaylistResponse>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            MusicLibraryPlaylistResponse::class.java), emptySet(), "genres")

    override fun fromJson(reader: JsonReader): MusicLibraryGenresResponse {
        var genres: List<MusicLibraryPlaylistResponse>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If "genres" occurs twice, the second list wins.
                0 -> genres = listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("genres", "genres", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"genres": [{"playlist_id": "1", "title": "Rock"}]} gives one entry, while
        // {"other": 2} throws missingProperty.
        return MusicLibraryGenresResponse(
            genres = genres ?: throw Util.missingProperty("genres", "genres", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MusicLibraryGenresResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("genres")
        listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, value_.genres)
        writer.endObject()
    }

    /**
     * 48 is exactly the length of "GeneratedJsonAdapter(MusicLibraryGenresResponse)".
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("MusicLibraryGenresResponse")
            .append(')')
    }
}
