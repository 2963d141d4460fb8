/*
 * Converts RequestTrackResponse to and from JSON with Moshi, handing the "data" and "error"
 * members to nested adapters that are fetched from the Moshi instance once, at construction.
 * fromJson scans the object's names against a fixed options list and builds the response from
 * whatever it found, so an absent member stays null. toJson writes both names in a fixed order and
 * refuses a null response.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RequestTrackResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RequestTrackResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    private val nullableRequestTrackDataAdapter: JsonAdapter<RequestTrackData?> =
        moshi.adapter<RequestTrackData?>(RequestTrackData::class.java, emptySet(), "data")

    private val nullableErrorAdapter: JsonAdapter<Error?> =
        moshi.adapter<Error?>(Error::class.java, emptySet(), "error")

    /**
     * The capacity 42 is the exact length of the result: a 21-character prefix, 20 characters of
     * type name and one closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("RequestTrackResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RequestTrackResponse {
        var data: RequestTrackData? = null
        var error: Error? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> data = nullableRequestTrackDataAdapter.fromJson(reader)
                1 -> error = nullableErrorAdapter.fromJson(reader)
                -1 -> {
                    // Skipping the value as well as the name moves the reader to the next member,
                    // so unknown keys are ignored instead of failing the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RequestTrackResponse(
            data = data,
            error = error
        )
    }

    override fun toJson(writer: JsonWriter, response: RequestTrackResponse?) {
        if (response == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableRequestTrackDataAdapter.toJson(writer, response.data)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, response.error)
        writer.endObject()
    }
}
