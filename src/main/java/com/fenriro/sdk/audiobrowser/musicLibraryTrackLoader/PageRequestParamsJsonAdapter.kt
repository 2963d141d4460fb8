/*
 * Reads and writes PageRequestParams as a JSON object with one key, "page", which holds a
 * PageParams. It hands that value to the PageParams adapter that Moshi supplies at construction.
 * Reading fails unless the key is present and non-null, and any other keys are skipped.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PageRequestParamsJsonAdapter(moshi: Moshi) : JsonAdapter<PageRequestParams>() {

    /**
     * Index 0 from selectName means the name matched "page", and any other name gives -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("page")

    private val pageParamsAdapter: JsonAdapter<PageParams> = moshi.adapter(PageParams::class.java,
            emptySet(), "page")

    override fun fromJson(reader: JsonReader): PageRequestParams {
        var page: PageParams? = null
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null under "page" throws here, while an absent key is caught
                    // after the loop by missingProperty. If the key repeats, the last value wins.
                    page = pageParamsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page",
                            "page", reader)
                }
                -1 -> {
                    // selectName does not consume an unmatched name, so the name is skipped before
                    // its value to leave the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PageRequestParams(
            page = page ?: throw Util.missingProperty("page", "page", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PageRequestParams?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page")
        pageParamsAdapter.toJson(writer, value_.page)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 39 is the exact length of the string: 21 for the prefix, 17 for the type name
        // and 1 for the parenthesis.
        return buildString(39) {
            append("GeneratedJsonAdapter(").append("PageRequestParams").append(')')
        }
    }
}
