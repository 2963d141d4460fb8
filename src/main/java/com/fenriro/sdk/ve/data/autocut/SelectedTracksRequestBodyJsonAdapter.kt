/*
 * Converts SelectedTracksRequestBody to and from a JSON object with a single "ids" field, and
 * hands the list itself to a Moshi adapter for List<String>. Reading scans every key, keeps only
 * "ids" and skips the rest, then fails if that key never appeared.
 */
package com.fenriro.sdk.ve.data.autocut

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Please note that this file is auto-generated and if you want to customize it,
 * you should consider updating the code generator to include the support.
 */
internal class SelectedTracksRequestBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SelectedTracksRequestBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ids")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "ids")

    override fun fromJson(reader: JsonReader): SelectedTracksRequestBody {
        var ids: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null "ids" value throws at once, so the later missing-property
                // check only fires when the key is absent.
                0 -> ids = listOfStringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("ids", "ids", reader)
                -1 -> {
                  // For input such as {"ids":["a"],"x":1}, both the name and the value of "x" are
                  // skipped.
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If "ids" appears twice, the last value wins, because each match overwrites the variable.
        return SelectedTracksRequestBody(
            ids = ids ?: throw Util.missingProperty("ids", "ids", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SelectedTracksRequestBody?) {
        // Null is refused, so callers must use nullSafe() to write null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ids")
        listOfStringAdapter.toJson(writer, value.ids)
        writer.endObject()
    }

    override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("SelectedTracksRequestBody").append(')') }
}
