/*
 * Converts MusicLibraryCollectionsResponse to and from JSON, passing the element list to Moshi's
 * List<MusicLibraryPlaylistResponse> adapter. fromJson reads the object's keys in one pass, keeps
 * the last "collections" value it sees and skips every other key, then throws if that key never
 * appeared. toJson writes the single key back inside one object.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class MusicLibraryCollectionsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MusicLibraryCollectionsResponse>() {
    /**
     * selectName returns the index of a matching name, here 0, or -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("collections")

    private val listOfMusicLibraryPlaylistResponseAdapter:
        JsonAdapter<List<MusicLibraryPlaylistResponse>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            MusicLibraryPlaylistResponse::class.java), emptySet(), "collections")

    override fun fromJson(reader: JsonReader): MusicLibraryCollectionsResponse {
        var collections: List<MusicLibraryPlaylistResponse>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected here, apart from an absent key, which is
                // rejected after the loop. A repeated key overwrites the earlier list.
                0 -> collections = listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("collections", "collections", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"collections": [], "extra": 1} yields an empty list because "extra" is
        // skipped, while {} throws missingProperty.
        return MusicLibraryCollectionsResponse(
            collections = collections ?: throw Util.missingProperty("collections", "collections", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MusicLibraryCollectionsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("collections")
        listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, value_.collections)
        writer.endObject()
    }

    /**
     * The capacity of 53 is the exact length of the resulting string.
     */
    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("MusicLibraryCollectionsResponse")
            .append(')')
    }
}
