/*
 * Converts a JSON object with "id", "type" and "attributes" fields to and from SoundstripeItem
 * using Moshi's streaming API. Reading fills local nullable variables, skips unknown keys, and
 * builds the item only after the object ends. All three fields are required. An explicit null
 * fails as soon as it is read, while a missing key fails at construction. Nested attributes are
 * read and written by the SoundstripeAudioAttributes adapter obtained from the same Moshi
 * instance.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SoundstripeItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SoundstripeItem>() {
    /**
     * The indices 0, 1 and 2 from this table drive the when branches in fromJson, so the names and
     * branches must stay in the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "attributes")

    /**
     * A single String adapter serves both id and type.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id"
    )

    private val soundstripeAudioAttributesAdapter: JsonAdapter<SoundstripeAudioAttributes> =
        moshi.adapter(
            SoundstripeAudioAttributes::class.java,
            emptySet(),
            "attributes"
        )

    public override fun fromJson(reader: JsonReader): SoundstripeItem {
        var id: String? = null
        var type: String? = null
        var attributes: SoundstripeAudioAttributes? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id", "id", reader
                )

                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type", "type", reader
                )

                // The whole nested object is read here by the delegated adapter, so the loop
                // resumes at the next key of the outer object.
                2 -> attributes = soundstripeAudioAttributesAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("attributes", "attributes", reader)

                -1 -> {
                    // Unknown keys are consumed whole, so extra fields in the JSON do not break
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each missing field throws with its own name, so the first absent one, checked in the
        // order id, type, attributes, is the one reported.
        return SoundstripeItem(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            attributes = attributes ?: throw Util.missingProperty("attributes", "attributes", reader)
        )
    }

    /**
     * Null input is rejected; writing a nullable item requires wrapping the adapter with
     * nullSafe().
     */
    public override fun toJson(writer: JsonWriter, value_: SoundstripeItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("attributes")
        soundstripeAudioAttributesAdapter.toJson(writer, value_.attributes)
        writer.endObject()
    }

    public override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("SoundstripeItem").append(')')
    }
}
