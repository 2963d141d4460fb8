/*
 * Reads and writes SearchRequestParams as a JSON object, handing the page value to the Moshi
 * adapter for PageParams and the title to the String adapter. fromJson walks the object's names
 * once, matching each against a fixed option list. Both fields must be present and non-null, or it
 * throws. toJson writes page and then title, and rejects a null value.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SearchRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SearchRequestParams>() {

    /**
     * Order matters here: selectName returns 0 for page and 1 for title, and the when branches in
     * fromJson rely on those indexes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "page",
        "title"
    )
    private val pageParamsAdapter: JsonAdapter<PageParams> = moshi.adapter<PageParams>(
        PageParams::class.java, emptySet(),
        "page"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java, emptySet(),
        "title"
    )

    override fun fromJson(reader: JsonReader): SearchRequestParams {
        var page: PageParams? = null
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for page throws at once here, while an absent page key is only
                // caught when the object is built.
                0 -> page = pageParamsAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("page", "page", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("title", "title", reader)
                -1 -> {
                    // Unknown names, such as an extra "limit" key, are skipped together with their
                    // values so that parsing continues.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key appears twice, the last value wins. A key that never appeared throws
        // missingProperty here.
        return SearchRequestParams(
            page = page ?: throw Util.missingProperty("page", "page", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SearchRequestParams?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page")
        pageParamsAdapter.toJson(writer, value.page)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(41) {
            append("GeneratedJsonAdapter(").append("SearchRequestParams").append(')')
        }
    }
}
