/*
 * Converts the "GetServiceAccess" response, {"data": {"pat": ...}, "error": {...}}. Both fields
 * are optional: a missing key or a JSON null leaves that field null. So a response with only data,
 * only an error, or neither reads without throwing, and callers must tell those cases apart.
 * Unknown keys are skipped.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GetPATRequest_GetPatResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetPATRequest.GetPatResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    /**
     * Typed as nullable, so a JSON null for "data" is kept as null instead of failing.
     */
    private val nullablePatDataAdapter: JsonAdapter<GetPATRequest.PatData?> =
        moshi.adapter(GetPATRequest.PatData::class.java, emptySet(), "data")

    /**
     * Goes through the Error adapter Moshi resolves. Inside a present error object, that adapter's
     * own rules decide which fields are required.
     */
    private val nullableErrorAdapter: JsonAdapter<Error?> = moshi.adapter(Error::class.java, emptySet(), "error")

    override fun fromJson(reader: JsonReader): GetPATRequest.GetPatResponse {
        var data: GetPATRequest.PatData? = null
        var error: Error? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> data = nullablePatDataAdapter.fromJson(reader)
                1 -> error = nullableErrorAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"error": {"code": 1, "text": "x"}} gives data = null and the parsed error.
        return GetPATRequest.GetPatResponse(data = data, error = error)
    }

    /**
     * Always emits both names. With Moshi's default writer settings, a null value is dropped
     * together with its name.
     */
    override fun toJson(writer: JsonWriter, value: GetPATRequest.GetPatResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullablePatDataAdapter.toJson(writer, value.data)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("GetPATRequest.GetPatResponse").append(')')
    }
}
