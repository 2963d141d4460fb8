/*
 * Converts a sticker response to and from JSON. The "data" array goes through a list adapter for
 * StickerGifDTO, and the "pagination" object goes through a nullable StickerPaginationDTO adapter,
 * both obtained from Moshi. On read, "data" is required and may not be JSON null, while
 * "pagination" may be null or absent and then stays null; unknown keys are skipped. On write, both
 * keys are always emitted, with pagination written as null when it is absent.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class StickerResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StickerResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("data", "pagination")

    /**
     * The list type is built at runtime because generic parameters are erased;
     * MutableList::class.java is java.util.List, which matches the List<StickerGifDTO> property.
     */
    private val listOfStickerGifDTOAdapter: JsonAdapter<List<StickerGifDTO>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                StickerGifDTO::class.java
            ), emptySet(), "data"
        )

    private val nullableStickerPaginationDTOAdapter: JsonAdapter<StickerPaginationDTO?> =
        moshi.adapter(StickerPaginationDTO::class.java, emptySet(), "pagination")

    override fun fromJson(reader: JsonReader): StickerResponse? {
        reader.beginObject()
        var data: List<StickerGifDTO>? = null
        var pagination: StickerPaginationDTO? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data = listOfStickerGifDTOAdapter.fromJson(reader)
                    if (data == null) {
                        // The error reports the property as "data_" alongside the JSON key "data".
                        throw Util.unexpectedNull("data_", "data", reader)
                    }
                }
                1 -> pagination = nullableStickerPaginationDTOAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"pagination":null} finishes the loop with data still null and throws
        // missingProperty here.
        return StickerResponse(
            data = data ?: throw Util.missingProperty("data_", "data", reader),
            pagination = pagination
        )
    }

    override fun toJson(writer: JsonWriter, value: StickerResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfStickerGifDTOAdapter.toJson(writer, value.data)
        writer.name("pagination")
        nullableStickerPaginationDTOAdapter.toJson(writer, value.pagination)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("StickerResponse").append(')')
    }
}
