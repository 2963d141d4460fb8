/*
 * Reads and writes the {"pat": ...} object of the access response. "pat" is optional, so an empty
 * object or {"pat": null} gives PatData(pat = null) and never throws. Checking for a missing token
 * is left to whoever uses the value.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GetPATRequest_PatDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetPATRequest.PatData>() {
    /**
     * The only key this adapter recognises; it is index 0 below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pat")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "pat")

    override fun fromJson(reader: JsonReader): GetPATRequest.PatData {
        var pat: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated "pat" keeps its last value, and any other key is skipped.
                0 -> pat = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetPATRequest.PatData(pat = pat)
    }

    /**
     * A null PatData throws. A null pat is written as null, and Moshi's default writer settings
     * drop it along with its name.
     */
    override fun toJson(writer: JsonWriter, value: GetPATRequest.PatData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pat")
        nullableStringAdapter.toJson(writer, value.pat)
        writer.endObject()
    }

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("GetPATRequest.PatData").append(')')
    }
}
