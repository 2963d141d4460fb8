/*
 * Reads and writes TrackStatusRequestParams as JSON with Moshi, using a string adapter for
 * "method" and a BaseParams adapter for "params". fromJson matches each name against options and
 * skips unknown members. It checks required values only after the whole object has been consumed.
 * toJson writes both members in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class TrackStatusRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackStatusRequestParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of("method", "params")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "method")

    private val baseParamsAdapter: JsonAdapter<BaseParams> =
        moshi.adapter<BaseParams>(BaseParams::class.java, emptySet(), "params")

    /**
     * 46 is the exact length of the result: a 21-character prefix, a 24-character type name and
     * one parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("TrackStatusRequestParams").append(')')
    }

    override fun fromJson(reader: JsonReader): TrackStatusRequestParams {
        var method: String? = null
        var params: BaseParams? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for "method" throws here; only an absent "method" reaches the
                // default below.
                0 -> method = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "method",
                    "method",
                    reader
                )

                // A null "params" fails at once, while a missing one fails after endObject through
                // missingProperty.
                1 -> params = baseParamsAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "params",
                    "params",
                    reader
                )

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing "method" falls back to the constructor's default value
        return TrackStatusRequestParams(
            method = method ?: REQUEST_TRACK_STATUS,
            params = params ?: throw missingProperty("params", "params", reader)
        )
    }

    /**
     * A null value throws instead of being written as JSON null; the adapter must be wrapped with
     * nullSafe() to allow that.
     */
    override fun toJson(writer: JsonWriter, params: TrackStatusRequestParams?) {
        if (params == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("method")
        stringAdapter.toJson(writer, params.method)
        writer.name("params")
        baseParamsAdapter.toJson(writer, params.params)
        writer.endObject()
    }
}
