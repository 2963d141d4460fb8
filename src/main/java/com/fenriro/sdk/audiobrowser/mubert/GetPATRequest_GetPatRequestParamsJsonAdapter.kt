/*
 * Converts the "GetServiceAccess" request body, {"method": ..., "params": {...}}, to and from
 * JSON. Reading walks the object once, keeps the last value of each known key, skips the others,
 * and builds the object only after it is closed. The nested "params" object goes through whatever
 * adapter Moshi resolves for RequestPATParams, so its own field rules apply inside it. Writing
 * always emits both keys, "method" first.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetPATRequest_GetPatRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetPATRequest.GetPatRequestParams>() {
    /**
     * Index 0 is "method" and index 1 is "params"; the branches in fromJson are numbered to match
     * this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("method", "params")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "method")

    private val requestPATParamsAdapter: JsonAdapter<GetPATRequest.RequestPATParams> =
        moshi.adapter(GetPATRequest.RequestPATParams::class.java, emptySet(), "params")

    override fun fromJson(reader: JsonReader): GetPATRequest.GetPatRequestParams {
        var method: String? = null
        var params: GetPATRequest.RequestPATParams? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null "method" throws here. An absent "method" is not an error: it is left
                // null and resolved after the loop.
                0 -> method = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("method", "method", reader)
                1 -> params = requestPATParamsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("params", "params", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // "params" is required. If it is absent, this throws a missing-property error after the
        // whole object has been read.
        val requestParams = params ?: throw Util.missingProperty("params", "params", reader)
        // An absent "method" keeps the constructor default.
        return if (method == null) {
            GetPATRequest.GetPatRequestParams(params = requestParams)
        } else {
            GetPATRequest.GetPatRequestParams(method = method, params = requestParams)
        }
    }

    /**
     * Writes the method that is held, which is the default unless another one was given or read. A
     * null value throws.
     */
    override fun toJson(writer: JsonWriter, value: GetPATRequest.GetPatRequestParams?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("method")
        stringAdapter.toJson(writer, value.method)
        writer.name("params")
        requestPATParamsAdapter.toJson(writer, value.params)
        writer.endObject()
    }

    /**
     * Builds the label this adapter shows in logs and error messages; 56 is only the builder's
     * starting capacity.
     */
    override fun toString(): String = buildString(56) {
        append("GeneratedJsonAdapter(").append("GetPATRequest.GetPatRequestParams").append(')')
    }
}
