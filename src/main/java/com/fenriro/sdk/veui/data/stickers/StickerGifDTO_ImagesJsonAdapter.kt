/*
 * Converts the images object of a sticker GIF to and from JSON, mapping the JSON key
 * "fixed_height_small" to the preview property and "original" to original. Both nested values are
 * read and written by one nullable GifData adapter taken from Moshi, so either may be null or
 * absent without error. Unknown keys are skipped on read.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StickerGifDTO_ImagesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StickerGifDTO.Images>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("fixed_height_small", "original")

    private val nullableGifDataAdapter: JsonAdapter<StickerGifDTO.GifData?> =
        moshi.adapter(StickerGifDTO.GifData::class.java, emptySet(), "preview")

    override fun fromJson(reader: JsonReader): StickerGifDTO.Images? {
        reader.beginObject()
        var preview: StickerGifDTO.GifData? = null
        var original: StickerGifDTO.GifData? = null
        while (reader.hasNext()) {
            // The index follows the order in options: 0 is "fixed_height_small" and 1 is
            // "original".
            when (reader.selectName(options)) {
                0 -> preview = nullableGifDataAdapter.fromJson(reader)
                1 -> original = nullableGifDataAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StickerGifDTO.Images(
            preview = preview,
            original = original
        )
    }

    override fun toJson(writer: JsonWriter, value: StickerGifDTO.Images?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Writes the same JSON name that is read, so on a round trip preview stays under
        // "fixed_height_small".
        writer.name("fixed_height_small")
        nullableGifDataAdapter.toJson(writer, value.preview)
        writer.name("original")
        nullableGifDataAdapter.toJson(writer, value.original)
        writer.endObject()
    }

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("StickerGifDTO.Images").append(')')
    }
}
