/*
 * Converts RequestTrackRequestParams to and from a JSON object with method and params, passing
 * params to the RequestTrackParams adapter. Because method has a default, fromJson uses a bit mask
 * to track whether it was read. If it was, fromJson calls the plain constructor. Otherwise it
 * calls Kotlin's default-argument constructor through reflection so the default value fills in.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class RequestTrackRequestParamsJsonAdapter(moshi: Moshi) : JsonAdapter<RequestTrackRequestParams>() {
    /**
     * Holds the reflected default-argument constructor once it is found. If two threads race, both
     * may look it up, and both find the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<RequestTrackRequestParams>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("method",
                                                                    "params")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
                                                                   emptySet(),
                                                                   "method")

    private val requestTrackParamsAdapter: JsonAdapter<RequestTrackParams> =
        moshi.adapter(RequestTrackParams::class.java,
                      emptySet(),
                      "params")

    override fun fromJson(reader: JsonReader): RequestTrackRequestParams {
        reader.beginObject()
        var method: String? = null
        var params: RequestTrackParams? = null
        // Bit 0 stays set while "method" is absent, so the default value is used.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    method = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("method", "method", reader)
                    // Clearing bit 0 turns -1 into -2, which marks method as supplied.
                    mask = mask and 1.inv()
                }
                1 -> params = requestTrackParamsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("params", "params", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A mask of -2 means method was read, so the cast of method cannot fail and the plain
        // constructor applies. A missing params still throws in either branch.
        if (mask == -2) {
            return RequestTrackRequestParams(method as String,
                                             params ?: throw Util.missingProperty("params", "params", reader))
        }
        // The lookup matches the synthetic constructor Kotlin generates for default arguments: the
        // declared fields, an int mask and a marker parameter.
        val localConstructor: Constructor<RequestTrackRequestParams> = this.constructorRef
            ?: RequestTrackRequestParams::class.java.getDeclaredConstructor(String::class.java,
                                                                            RequestTrackParams::class.java,
                                                                            Int::class.javaPrimitiveType,
                                                                            Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // Here mask is still -1 and method is null. With bit 0 set, the constructor ignores that
        // null and uses RequestTrack, and the final null fills the marker slot.
        return localConstructor.newInstance(method,
                                            params ?: throw Util.missingProperty("params", "params", reader),
                                            mask,
                                            null)
    }

    override fun toJson(writer: JsonWriter, value_: RequestTrackRequestParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("method")
        stringAdapter.toJson(writer, value_.method)
        writer.name("params")
        requestTrackParamsAdapter.toJson(writer, value_.params)
        writer.endObject()
    }

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("RequestTrackRequestParams").append(')') }
}
