/*
 * Reads and writes RemoteEffect as a JSON object with keys URL, Preview, ETag and type. fromJson
 * copies each known key into a local, skips unknown keys, and builds the object only after the
 * whole object has been read. Missing required keys are therefore reported at the end. toJson
 * writes all four keys in a fixed order and writes type even when it is null. Both directions hand
 * values to String adapters that are taken from the Moshi instance once, at construction.
 */
package com.fenriro.sdk.arcloud.data.source.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class RemoteEffectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteEffect>() {
    /**
     * selectName returns an index in this order: 0 is URL, 1 is Preview, 2 is ETag and 3 is type.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("URL", "Preview", "ETag",
            "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "url")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "arType")

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("RemoteEffect").append(')')
    }

    override fun fromJson(reader: JsonReader): RemoteEffect {
        var url: String? = null
        var preview: String? = null
        var eTag: String? = null
        var arType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A required key that is present with a JSON null throws here at once; a required
                // key that never appears is caught after the loop instead.
                0 -> url = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("url", "URL", reader)
                1 -> preview = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("preview", "Preview", reader)
                2 -> eTag = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("eTag", "ETag", reader)
                // type accepts JSON null, so arType stays null whether the key is null or absent.
                3 -> arType = this.nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Input {"URL":"a","Preview":"b","ETag":"c"} yields arType null; leaving out ETag throws
        // missingProperty for eTag.
        return RemoteEffect(
                url = url ?: throw Util.missingProperty("url", "URL", reader),
                preview = preview ?: throw Util.missingProperty("preview", "Preview", reader),
                eTag = eTag ?: throw Util.missingProperty("eTag", "ETag", reader),
                arType = arType
        )
    }

    override fun toJson(writer: JsonWriter, value: RemoteEffect?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("URL")
        this.stringAdapter.toJson(writer, value.url)
        writer.name("Preview")
        this.stringAdapter.toJson(writer, value.preview)
        writer.name("ETag")
        this.stringAdapter.toJson(writer, value.eTag)
        writer.name("type")
        this.nullableStringAdapter.toJson(writer, value.arType)
        writer.endObject()
    }
}
