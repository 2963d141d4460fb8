/*
 * Converts RequestTrackParams to and from a flat JSON object of seven string values, using one
 * shared String adapter for each. fromJson fills a nullable local per key as names arrive in any
 * order and skips unknown keys. Only after endObject does it build the object, throwing if any key
 * was missing. toJson writes the keys in one fixed order, pat first.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class RequestTrackParamsJsonAdapter(moshi: Moshi) : JsonAdapter<RequestTrackParams>() {
    /**
     * The position of each name here is the index matched in fromJson's when, so the two lists
     * must stay in the same order. For example, inserting a key before duration would send
     * duration's value into the format branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pat",
                                                                    "playlist",
                                                                    "duration",
                                                                    "format",
                                                                    "intencity",
                                                                    "bitrate",
                                                                    "tracks_count")

    /**
     * One adapter serves all seven keys, since every field is a String.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
                                                                   emptySet(),
                                                                   "mubertPAT")

    override fun fromJson(reader: JsonReader): RequestTrackParams {
        reader.beginObject()
        var mubertPAT: String? = null
        var playlist: String? = null
        var duration: String? = null
        var format: String? = null
        var intencity: String? = null
        var bitrate: String? = null
        var tracksCount: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null, such as "playlist": null, throws at once rather than leaving
                // the local null for the later missing-key check.
                0 -> mubertPAT = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("mubertPAT", "pat", reader)
                1 -> playlist = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("playlist", "playlist", reader)
                2 -> duration = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("duration", "duration", reader)
                3 -> format = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("format", "format", reader)
                4 -> intencity = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("intencity", "intencity", reader)
                5 -> bitrate = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("bitrate", "bitrate", reader)
                6 -> tracksCount = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("tracksCount", "tracks_count", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested objects included, so
                    // {"extra":{"a":1}} leaves the reader at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the input reaches here still null and throws with both the Kotlin name
        // and the JSON name. When a key appears twice, the last value read wins.
        return RequestTrackParams(mubertPAT ?: throw Util.missingProperty("mubertPAT", "pat", reader),
                                  playlist ?: throw Util.missingProperty("playlist", "playlist", reader),
                                  duration ?: throw Util.missingProperty("duration", "duration", reader),
                                  format ?: throw Util.missingProperty("format", "format", reader),
                                  intencity ?: throw Util.missingProperty("intencity", "intencity", reader),
                                  bitrate ?: throw Util.missingProperty("bitrate", "bitrate", reader),
                                  tracksCount ?: throw Util.missingProperty("tracksCount", "tracks_count", reader))
    }

    override fun toJson(writer: JsonWriter, value_: RequestTrackParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pat")
        // The token is written under pat, the same key fromJson matches at index 0, so fromJson
        // can read back what toJson writes.
        stringAdapter.toJson(writer, value_.mubertPAT)
        writer.name("playlist")
        stringAdapter.toJson(writer, value_.playlist)
        writer.name("duration")
        stringAdapter.toJson(writer, value_.duration)
        writer.name("format")
        stringAdapter.toJson(writer, value_.format)
        writer.name("intencity")
        stringAdapter.toJson(writer, value_.intencity)
        writer.name("bitrate")
        stringAdapter.toJson(writer, value_.bitrate)
        writer.name("tracks_count")
        stringAdapter.toJson(writer, value_.tracksCount)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("RequestTrackParams").append(')') }
}
