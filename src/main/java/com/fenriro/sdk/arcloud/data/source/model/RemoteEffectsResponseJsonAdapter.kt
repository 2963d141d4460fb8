/*
 * Reads and writes RemoteEffectsResponse as a JSON object with one required key, effects. The list
 * is handed to a List<RemoteEffect> adapter obtained from Moshi, and that adapter decodes each
 * element as a RemoteEffect. Unknown keys are skipped while reading.
 */
package com.fenriro.sdk.arcloud.data.source.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class RemoteEffectsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteEffectsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("effects")

    private val listOfRemoteEffectAdapter: JsonAdapter<List<RemoteEffect>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, RemoteEffect::class.java),
            emptySet(), "effects")

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("RemoteEffectsResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RemoteEffectsResponse {
        var effects: List<RemoteEffect>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit null for effects throws immediately; an empty array is accepted and
                // gives an empty list.
                0 -> effects = this.listOfRemoteEffectAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("effects", "effects", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If effects never appeared, for example with input {}, missingProperty is thrown after
        // endObject.
        return RemoteEffectsResponse(
                effects = effects ?: throw Util.missingProperty("effects", "effects", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RemoteEffectsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("effects")
        // The list is written through the same parameterized adapter that fromJson uses, so the
        // list is encoded the same way it is read.
        this.listOfRemoteEffectAdapter.toJson(writer, value.effects)
        writer.endObject()
    }
}
