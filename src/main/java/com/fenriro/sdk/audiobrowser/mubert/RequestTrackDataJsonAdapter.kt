/*
 * Converts RequestTrackData to and from a JSON object with one key, tasks, and hands the list to
 * an adapter for List<TrackTask> taken from the given Moshi. fromJson requires tasks to be present
 * and non-null and ignores other keys. toJson rejects a null value instead of writing JSON null.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class RequestTrackDataJsonAdapter(moshi: Moshi) : JsonAdapter<RequestTrackData>() {
    /**
     * selectName returns index 0 for tasks and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tasks")

    private val listOfTrackTaskAdapter: JsonAdapter<List<TrackTask>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
                                                 TrackTask::class.java),
                      emptySet(),
                      "tasks")

    override fun fromJson(reader: JsonReader): RequestTrackData {
        reader.beginObject()
        var tasks: List<TrackTask>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> tasks = listOfTrackTaskAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("tasks", "tasks", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing tasks key fails here, after the whole object has been read. An explicit null
        // has already failed inside the loop.
        return RequestTrackData(tasks ?: throw Util.missingProperty("tasks", "tasks", reader))
    }

    override fun toJson(writer: JsonWriter, value_: RequestTrackData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tasks")
        listOfTrackTaskAdapter.toJson(writer, value_.tasks)
        writer.endObject()
    }

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("RequestTrackData").append(')') }
}
