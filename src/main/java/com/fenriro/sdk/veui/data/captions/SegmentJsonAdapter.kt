/*
 * Converts a Segment to and from a JSON object whose keys start, end and word hold startMs, endMs
 * and word. fromJson walks the object once, collects values in locals, and builds the Segment only
 * after endObject. toJson writes the three keys in fixed order through the same long and string
 * delegates.
 */
package com.fenriro.sdk.veui.data.captions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class SegmentJsonAdapter(moshi: Moshi) : JsonAdapter<Segment>() {

    /**
     * selectName returns 0, 1 or 2 in this key order, and the branches in fromJson rely on that
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("start", "end", "word")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(
        Long::class.java, emptySet<Annotation>(), "startMs"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java, emptySet<Annotation>(), "word"
    )

    override fun fromJson(reader: JsonReader): Segment {
        var startMs: Long? = null
        var endMs: Long? = null
        var word: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> startMs = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("startMs", "start", reader)
                1 -> endMs = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("endMs", "end", reader)
                2 -> word = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("word", "word", reader)
                -1 -> {
                    // Unknown keys give -1, so both the name and its value are skipped to keep the
                    // reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A JSON null throws above as soon as it is read, while an absent key throws only here; a
        // repeated key keeps its last value.
        return Segment(
            startMs ?: throw Util.missingProperty("startMs", "start", reader),
            endMs ?: throw Util.missingProperty("endMs", "end", reader),
            word ?: throw Util.missingProperty("word", "word", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Segment?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("start")
        longAdapter.toJson(writer, value.startMs)
        writer.name("end")
        longAdapter.toJson(writer, value.endMs)
        writer.name("word")
        stringAdapter.toJson(writer, value.word)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "Segment" + ')'
    }
}
