/*
 * Converts TrackTask to and from JSON with Moshi, mapping four snake_case JSON names onto the
 * class's properties. While scanning the object, fromJson collects each value into a nullable
 * local and rejects explicit nulls on the spot. Only after endObject does it check that all four
 * were present before calling the constructor. toJson writes the four names in the same order as
 * options.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class TrackTaskJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackTask>() {
    /**
     * Positions 0 to 3 here are the branch numbers in fromJson, so a reordering must change both
     * together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "task_id",
        "task_status_code",
        "task_status_text",
        "download_link"
    )

    /**
     * One string adapter serves taskId, statusName and url alike.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "taskId")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter<Int>(Int::class.java, emptySet(), "statusCode")

    /**
     * 31 is the exact length of the result: 21 for the prefix, 9 for TrackTask and one for the
     * parenthesis.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("TrackTask").append(')')
    }

    override fun fromJson(reader: JsonReader): TrackTask {
        var taskId: String? = null
        var statusCode: Int? = null
        var statusName: String? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> taskId = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "taskId",
                    "task_id",
                    reader
                )

                1 -> statusCode = intAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "statusCode",
                    "task_status_code",
                    reader
                )

                2 -> statusName = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "statusName",
                    "task_status_text",
                    reader
                )

                3 -> url = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "url",
                    "download_link",
                    reader
                )

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each missing property throws missingProperty, which names both the Kotlin and the JSON
        // names. Arguments are evaluated in the order written, so the first absent one, starting
        // with taskId, is the one reported.
        return TrackTask(
            taskId = taskId ?: throw missingProperty("taskId", "task_id", reader),
            statusCode = statusCode ?: throw missingProperty("statusCode", "task_status_code", reader),
            statusName = statusName ?: throw missingProperty("statusName", "task_status_text", reader),
            url = url ?: throw missingProperty("url", "download_link", reader)
        )
    }

    /**
     * Null input throws rather than being written as JSON null; an adapter wrapped with nullSafe()
     * is needed for that.
     */
    override fun toJson(writer: JsonWriter, task: TrackTask?) {
        if (task == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("task_id")
        stringAdapter.toJson(writer, task.taskId)
        writer.name("task_status_code")
        intAdapter.toJson(writer, task.statusCode)
        writer.name("task_status_text")
        stringAdapter.toJson(writer, task.statusName)
        writer.name("download_link")
        stringAdapter.toJson(writer, task.url)
        writer.endObject()
    }
}
