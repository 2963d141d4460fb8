/*
 * Reads and writes MusicLibraryTrackResponse with Moshi's streaming JsonReader and JsonWriter.
 * fromJson collects each known key into a local nullable variable and checks the required ones
 * only after the object closes. A required field can therefore fail in two ways: an explicit JSON
 * null is rejected at once, and an absent key is rejected at the end. toJson writes the same ten
 * keys in a fixed order. One String adapter serves all required string fields, and a second, typed
 * nullable, serves the optional ones.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class MusicLibraryTrackResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MusicLibraryTrackResponse>() {
    /**
     * selectName returns a key's index in this list, so the order here must match branches 0 to 9
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("external_id", "title", "subtitle",
            "artist", "album", "duration", "url", "genre", "mood", "image_url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "trackId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "duration")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "genre")

    /**
     * 47 is the exact length of GeneratedJsonAdapter(MusicLibraryTrackResponse): 21 + 25 + 1
     * characters.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(")
        append("MusicLibraryTrackResponse")
        append(')')
    }

    override fun fromJson(reader: JsonReader): MusicLibraryTrackResponse {
        var trackId: String? = null
        var title: String? = null
        var subtitle: String? = null
        var artist: String? = null
        var album: String? = null
        var duration: Long? = null
        var url: String? = null
        var genre: String? = null
        var mood: String? = null
        var imageUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice keeps its last value. Names not in options give -1 and are
            // skipped along with their values.
            when (reader.selectName(options)) {
                // The adapter returns null for a JSON null, and a required field turns that into a
                // JsonDataException through unexpectedNull, naming both the property and the JSON
                // key.
                0 -> trackId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("trackId",
                        "external_id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw unexpectedNull("title", "title",
                        reader)
                2 -> subtitle = stringAdapter.fromJson(reader) ?: throw unexpectedNull("subtitle",
                        "subtitle", reader)
                3 -> artist = stringAdapter.fromJson(reader) ?: throw unexpectedNull("artist",
                        "artist", reader)
                4 -> album = stringAdapter.fromJson(reader) ?: throw unexpectedNull("album", "album",
                        reader)
                5 -> duration = longAdapter.fromJson(reader) ?: throw unexpectedNull("duration",
                        "duration", reader)
                6 -> url = stringAdapter.fromJson(reader) ?: throw unexpectedNull("url", "url",
                        reader)
                // Optional fields accept null both from an explicit null and from a missing key.
                7 -> genre = nullableStringAdapter.fromJson(reader)
                8 -> mood = nullableStringAdapter.fromJson(reader)
                9 -> imageUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields still null here were never present. missingProperty reports the first of
        // them in argument order, so a track lacking both url and title is rejected for title.
        return MusicLibraryTrackResponse(
            trackId = trackId ?: throw missingProperty("trackId", "external_id", reader),
            title = title ?: throw missingProperty("title", "title", reader),
            subtitle = subtitle ?: throw missingProperty("subtitle", "subtitle", reader),
            artist = artist ?: throw missingProperty("artist", "artist", reader),
            album = album ?: throw missingProperty("album", "album", reader),
            duration = duration ?: throw missingProperty("duration", "duration", reader),
            url = url ?: throw missingProperty("url", "url", reader),
            genre = genre,
            mood = mood,
            imageUrl = imageUrl
        )
    }

    /**
     * Writes all ten keys in options order; optional ones go through the nullable adapter even
     * when their value is null.
     */
    override fun toJson(writer: JsonWriter, value_: MusicLibraryTrackResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("external_id")
        stringAdapter.toJson(writer, value_.trackId)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("subtitle")
        stringAdapter.toJson(writer, value_.subtitle)
        writer.name("artist")
        stringAdapter.toJson(writer, value_.artist)
        writer.name("album")
        stringAdapter.toJson(writer, value_.album)
        writer.name("duration")
        longAdapter.toJson(writer, value_.duration)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("genre")
        nullableStringAdapter.toJson(writer, value_.genre)
        writer.name("mood")
        nullableStringAdapter.toJson(writer, value_.mood)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.endObject()
    }
}
