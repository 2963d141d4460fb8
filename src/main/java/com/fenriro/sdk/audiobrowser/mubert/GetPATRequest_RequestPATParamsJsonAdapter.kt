/*
 * Converts GetPATRequest.RequestPATParams to and from a JSON object with three required string
 * fields: custom_id, license and token. fromJson collects fields in any order into nullable
 * locals, throws on an explicit null, and skips unknown names. After the object closes it throws
 * for any field it never saw. toJson writes the three fields in a fixed order, and both directions
 * share one String adapter taken from the Moshi instance at construction.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetPATRequest_RequestPATParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetPATRequest.RequestPATParams>() {
    /**
     * selectName returns a name's index in this list, so the order here must match branches 0, 1
     * and 2 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("custom_id", "license", "token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "customId")

    override fun fromJson(reader: JsonReader): GetPATRequest.RequestPATParams {
        var customId: String? = null
        var license: String? = null
        var token: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    customId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("customId", "custom_id", reader)
                }
                1 -> {
                    license = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("license", "license", reader)
                }
                2 -> {
                    token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token", reader)
                }
                -1 -> {
                    // Index -1 means a name not in options; its name and its whole value are
                    // consumed so the loop moves on to the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the JSON leaves its local null, which raises a missing-property error
        // here.
        return GetPATRequest.RequestPATParams(
            customId = customId ?: throw Util.missingProperty("customId", "custom_id", reader),
            license = license ?: throw Util.missingProperty("license", "license", reader),
            token = token ?: throw Util.missingProperty("token", "token", reader),
        )
    }

    override fun toJson(writer: JsonWriter, params: GetPATRequest.RequestPATParams?) {
        if (params == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("custom_id")
        stringAdapter.toJson(writer, params.customId)
        writer.name("license")
        stringAdapter.toJson(writer, params.license)
        writer.name("token")
        stringAdapter.toJson(writer, params.token)
        writer.endObject()
    }

    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("GetPATRequest.RequestPATParams").append(')')
    }
}
