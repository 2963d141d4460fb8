/*
 * Reads and writes one MusicLibraryPlaylistResponse as a JSON object with the keys playlist_id,
 * title and image_url. fromJson gathers the three values in any key order, skips unknown keys, and
 * throws if an id or title is null or missing, while imageUrl stays null when it is absent. toJson
 * writes the three keys in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class MusicLibraryPlaylistResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MusicLibraryPlaylistResponse>() {
    /**
     * The index of each name here is the case number that selectName returns below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("playlist_id", "title", "image_url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "imageUrl")

    override fun fromJson(reader: JsonReader): MusicLibraryPlaylistResponse {
        var id: String? = null
        var title: String? = null
        var imageUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for playlist_id or title throws unexpectedNull, which names both the
                // Kotlin property and the JSON key.
                0 -> id = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("id", "playlist_id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("title", "title", reader)
                // A JSON null and a missing key both leave imageUrl null, so the result cannot
                // tell the two apart.
                2 -> imageUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"playlist_id": "7", "title": "Jazz"} builds an entry with a null imageUrl,
        // while dropping "title" throws missingProperty once the whole object has been read.
        return MusicLibraryPlaylistResponse(
            id = id ?: throw Util.missingProperty("id", "playlist_id", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            imageUrl = imageUrl
        )
    }

    override fun toJson(writer: JsonWriter, value_: MusicLibraryPlaylistResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("playlist_id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        // Whether a null image_url is written at all depends on the writer's serializeNulls
        // setting.
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.endObject()
    }

    /**
     * 50 matches the exact length of the string that is built.
     */
    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("MusicLibraryPlaylistResponse")
            .append(')')
    }
}
