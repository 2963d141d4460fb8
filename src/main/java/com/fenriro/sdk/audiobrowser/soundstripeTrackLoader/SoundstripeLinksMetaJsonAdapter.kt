/*
 * Reads and writes {"total_count": n}. The count is optional, so an absent key or null gives
 * totalCount = null, and any other key is skipped.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SoundstripeLinksMetaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeLinksMeta>() {
    private val options: JsonReader.Options = JsonReader.Options.of("total_count")

    /**
     * The boxed Int type lets a JSON null through as null, unlike the primitive int adapter used
     * for Error's "code".
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "totalCount")

    override fun fromJson(reader: JsonReader): SoundstripeLinksMeta {
        var totalCount: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The value must be a whole number that fits in an Int; otherwise reading fails
                // instead of rounding. A repeated key keeps its last value.
                0 -> totalCount = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SoundstripeLinksMeta(totalCount = totalCount)
    }

    /**
     * A null meta object throws. A null count is written as null, which Moshi's default writer
     * drops along with its name.
     */
    override fun toJson(writer: JsonWriter, value: SoundstripeLinksMeta?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("total_count")
        nullableIntAdapter.toJson(writer, value.totalCount)
        writer.endObject()
    }

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("SoundstripeLinksMeta").append(')')
    }
}
