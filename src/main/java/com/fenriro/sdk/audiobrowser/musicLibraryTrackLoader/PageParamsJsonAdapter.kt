/*
 * Reads and writes PageParams with Moshi while honouring the Kotlin default for size. fromJson
 * records in a bitmask whether size was present. If it was, fromJson calls the primary
 * constructor; if not, it calls the Kotlin default-arguments constructor, found by reflection,
 * which fills in 500. That constructor is kept in a volatile field so later calls reuse it.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

import java.lang.reflect.Constructor

class PageParamsJsonAdapter(moshi: Moshi) : JsonAdapter<PageParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of("number", "size")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pageNumber")

    @Volatile
    private var constructorRef: Constructor<PageParams>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("PageParams").append(')') }

    override fun fromJson(reader: JsonReader): PageParams {
        var pageNumber: Int? = null
        // The 0 only fills the slot when size is absent, and the constructor ignores it because
        // the mask asks for the default.
        var size: Int? = 0
        reader.beginObject()
        // All bits start set. Bit 1 (value 2) stands for size, and clearing it means size came
        // from the JSON.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    pageNumber = intAdapter.fromJson(reader) ?:
                        throw unexpectedNull("pageNumber", "number", reader) }
                1 -> {
                    size = intAdapter.fromJson(reader) ?: throw unexpectedNull("size", "size",
                            reader)
                    // Clears bit 1 only. pageNumber has no default, so its bit is never cleared
                    // and the constructor ignores it.
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All defaulted properties were present, so the primary constructor can be used
        if (mask0 == 0xFFFFFFFD.toInt()) {
            return PageParams(
                pageNumber = pageNumber ?: throw missingProperty("pageNumber", "number", reader),
                size = size as Int
            )
        }
        // {"number":2} leaves mask0 at -1, so this constructor receives 2, the unused 0, the mask
        // and a null marker, and it sets size to 500.
        val localConstructor: Constructor<PageParams> = this.constructorRef ?: PageParams::class.java.getDeclaredConstructor(Int::class.java,
                Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            pageNumber ?: throw missingProperty("pageNumber", "number", reader),
            size,
            mask0,
            null
        )
    }

    /**
     * Always writes both keys, including a size that came from the default.
     */
    override fun toJson(writer: JsonWriter, value_: PageParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("number")
        intAdapter.toJson(writer, value_.pageNumber)
        writer.name("size")
        intAdapter.toJson(writer, value_.size)
        writer.endObject()
    }
}
