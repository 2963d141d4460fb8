/*
 * Reads and writes a GIF data object with Moshi as a JSON object holding a single "url" key. A
 * missing or null "url" gives a GifData with a null url, and writing always emits the key, even
 * when its value is null. Both directions use one nullable String adapter taken from the Moshi
 * instance passed in at construction.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StickerGifDTO_GifDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StickerGifDTO.GifData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "url")

    override fun fromJson(reader: JsonReader): StickerGifDTO.GifData? {
        reader.beginObject()
        var url: String? = null
        while (reader.hasNext()) {
            // selectName returns the key's index in options, so 0 means "url" and -1 means any
            // other key.
            when (reader.selectName(options)) {
                0 -> url = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StickerGifDTO.GifData(
            url = url
        )
    }

    override fun toJson(writer: JsonWriter, value: StickerGifDTO.GifData?) {
        // A null value throws here, so a caller that needs nulls must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("StickerGifDTO.GifData").append(')')
    }
}
