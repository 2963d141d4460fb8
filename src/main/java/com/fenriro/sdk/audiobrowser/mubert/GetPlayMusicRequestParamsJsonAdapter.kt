/*
 * Converts GetPlayMusicRequestParams to and from JSON while keeping the Kotlin default for method.
 * fromJson records in mask0 whether method was read. When it was, the object is built through the
 * plain constructor. When it was not, Kotlin's synthetic defaults constructor is found by
 * reflection and cached in constructorRef. params is required in both cases, and toJson writes
 * both fields.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class GetPlayMusicRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetPlayMusicRequestParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of("method", "params")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "method")

    private val baseParamsAdapter: JsonAdapter<BaseParams> = moshi.adapter<BaseParams>(BaseParams::class.java, emptySet(), "params")

    /**
     * Caches the defaults constructor; Volatile makes a stored value visible to other threads, and
     * two threads racing on first use only look it up twice.
     */
    @Volatile
    private var constructorRef: Constructor<GetPlayMusicRequestParams>? = null

    override fun fromJson(reader: JsonReader): GetPlayMusicRequestParams {
        var method: String? = null
        var params: BaseParams? = null
        // All bits set means every defaulted parameter still needs its default; bit 0 stands for
        // method.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    method = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("method", "method", reader)
                    mask0 = mask0 and 0x01.inv()
                }
                1 -> {
                    params = baseParamsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("params", "params", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: with method present, -1 and inv(1) gives 0xFFFFFFFE, so the plain constructor
        // is used and method!! is non-null. With only {"params":{...}}, mask0 stays -1 and the
        // next branch runs.
        return if (mask0 == 0xFFFFFFFE.toInt()) {
            GetPlayMusicRequestParams(
                method = method!!,
                params = params ?: throw Util.missingProperty("params", "params", reader)
            )
        } else {
            // The reflective constructor takes the arguments, then the mask and a marker; a set
            // bit 0 makes it ignore the null method and use "GetPlayMusic".
            val localConstructor = constructorRef ?: GetPlayMusicRequestParams::class.java.getDeclaredConstructor(String::class.java, BaseParams::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            localConstructor.newInstance(
                method,
                params ?: throw Util.missingProperty("params", "params", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, params: GetPlayMusicRequestParams?) {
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

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("GetPlayMusicRequestParams").append(')')
    }
}
