/*
 * Converts one page of Soundstripe's songs list. "data" is a required list, while "included" and
 * "links" are optional. The lists go through an adapter Moshi builds for List<SoundstripeItem>,
 * and links through the SoundstripeLinks adapter. Because of this, a bad item or a links object
 * without "self" fails the whole page. toTracksData then relies on data being non-null and treats
 * a null included as empty.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SoundstripeResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "included", "links")

    /**
     * Two adapters are built for the same parameterised list type: this one for the required
     * "data" field, the next for the nullable "included" field.
     */
    private val listOfItemsAdapter: JsonAdapter<List<SoundstripeItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SoundstripeItem::class.java), emptySet(), "data")

    private val nullableListOfItemsAdapter: JsonAdapter<List<SoundstripeItem>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SoundstripeItem::class.java), emptySet(), "included")

    private val nullableLinksAdapter: JsonAdapter<SoundstripeLinks?> =
        moshi.adapter(SoundstripeLinks::class.java, emptySet(), "links")

    override fun fromJson(reader: JsonReader): SoundstripeResponse {
        var data: List<SoundstripeItem>? = null
        var included: List<SoundstripeItem>? = null
        var links: SoundstripeLinks? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // "data": null throws here. "data": [] is accepted and gives a page with no
                // tracks.
                0 -> data = listOfItemsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data", reader)
                1 -> included = nullableListOfItemsAdapter.fromJson(reader)
                2 -> links = nullableLinksAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing "data" throws only after the whole object has been read.
        return SoundstripeResponse(
            data = data ?: throw Util.missingProperty("data", "data", reader),
            included = included,
            links = links
        )
    }

    /**
     * Writes data, included and links in that order; a null value throws.
     */
    override fun toJson(writer: JsonWriter, value: SoundstripeResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfItemsAdapter.toJson(writer, value.data)
        writer.name("included")
        nullableListOfItemsAdapter.toJson(writer, value.included)
        writer.name("links")
        nullableLinksAdapter.toJson(writer, value.links)
        writer.endObject()
    }

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("SoundstripeResponse").append(')')
    }
}
