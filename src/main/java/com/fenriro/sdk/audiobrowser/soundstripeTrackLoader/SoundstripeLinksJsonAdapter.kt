/*
 * Converts Soundstripe's paging links object. "self" is the only required field; the four page
 * links and the "meta" totals stay null when they are absent or null. SoundstripeTrackLoader looks
 * only at whether "next" is non-null to decide whether another page exists, so that link must be
 * read exactly as sent. Unknown keys are skipped, and a repeated key keeps its last value.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SoundstripeLinksJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeLinks>() {
    /**
     * Indexes 0 to 5 follow this order and match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("self", "first", "prev", "next", "last", "meta")

    /**
     * This non-null adapter serves only "self".
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "self")

    /**
     * One nullable adapter is shared by "first", "prev", "next" and "last".
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "first")

    private val nullableMetaAdapter: JsonAdapter<SoundstripeLinksMeta?> =
        moshi.adapter(SoundstripeLinksMeta::class.java, emptySet(), "meta")

    override fun fromJson(reader: JsonReader): SoundstripeLinks {
        var self: String? = null
        var first: String? = null
        var prev: String? = null
        var next: String? = null
        var last: String? = null
        var meta: SoundstripeLinksMeta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null "self" throws. By contrast, "next": null is a normal value that marks the
                // last page.
                0 -> self = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("self", "self", reader)
                1 -> first = nullableStringAdapter.fromJson(reader)
                2 -> prev = nullableStringAdapter.fromJson(reader)
                3 -> next = nullableStringAdapter.fromJson(reader)
                4 -> last = nullableStringAdapter.fromJson(reader)
                // The totals object goes through the adapter resolved for SoundstripeLinksMeta,
                // which reads "total_count".
                5 -> meta = nullableMetaAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"self": "a", "next": null} gives next = null, so there is no following page.
        // {"next": "b"} without "self" throws a missing-property error once the object has been
        // read.
        return SoundstripeLinks(
            self = self ?: throw Util.missingProperty("self", "self", reader),
            first = first,
            prev = prev,
            next = next,
            last = last,
            meta = meta
        )
    }

    /**
     * Writes all six names in a fixed order. With Moshi's default writer settings, null values are
     * dropped along with their names.
     */
    override fun toJson(writer: JsonWriter, value: SoundstripeLinks?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("self")
        stringAdapter.toJson(writer, value.self)
        writer.name("first")
        nullableStringAdapter.toJson(writer, value.first)
        writer.name("prev")
        nullableStringAdapter.toJson(writer, value.prev)
        writer.name("next")
        nullableStringAdapter.toJson(writer, value.next)
        writer.name("last")
        nullableStringAdapter.toJson(writer, value.last)
        writer.name("meta")
        nullableMetaAdapter.toJson(writer, value.meta)
        writer.endObject()
    }

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("SoundstripeLinks").append(')')
    }
}
