/*
 * Converts pagination data to and from JSON and requires all three integer keys, "offset",
 * "total_count" and "count". Reading collects each value into a nullable local. A key given as
 * JSON null fails at once with unexpectedNull, and a key that never appears fails after the object
 * closes with missingProperty. Writing always emits all three keys through one shared Int adapter.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StickerPaginationDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StickerPaginationDTO>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("offset", "total_count", "count")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "offset")

    override fun fromJson(reader: JsonReader): StickerPaginationDTO? {
        reader.beginObject()
        // A null local means the key has not been seen, and a non-null value marks that it
        // appeared.
        var offset: Int? = null
        var totalCount: Int? = null
        var returnedCount: Int? = null
        // If a key is repeated, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    offset = intAdapter.fromJson(reader)
                    if (offset == null) {
                        // The error names both the Kotlin property and the JSON key, so the
                        // message points at the field in the source JSON.
                        throw Util.unexpectedNull("offset", "offset", reader)
                    }
                }
                1 -> {
                    totalCount = intAdapter.fromJson(reader)
                    if (totalCount == null) {
                        throw Util.unexpectedNull("totalCount", "total_count", reader)
                    }
                }
                2 -> {
                    returnedCount = intAdapter.fromJson(reader)
                    if (returnedCount == null) {
                        throw Util.unexpectedNull("returnedCount", "count", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each required field is checked in turn; for example, the input {"offset":0,"count":25}
        // reaches here with totalCount still null and throws missingProperty for "total_count".
        return StickerPaginationDTO(
            offset = offset ?: throw Util.missingProperty("offset", "offset", reader),
            totalCount = totalCount ?: throw Util.missingProperty(
                "totalCount",
                "total_count",
                reader
            ),
            returnedCount = returnedCount ?: throw Util.missingProperty(
                "returnedCount",
                "count",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: StickerPaginationDTO?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("offset")
        intAdapter.toJson(writer, value.offset)
        writer.name("total_count")
        intAdapter.toJson(writer, value.totalCount)
        writer.name("count")
        intAdapter.toJson(writer, value.returnedCount)
        writer.endObject()
    }

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("StickerPaginationDTO").append(')')
    }
}
