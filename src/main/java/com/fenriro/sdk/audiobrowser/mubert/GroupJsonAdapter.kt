/*
 * Converts Group to and from a JSON object whose name, group_id and channels keys are all
 * required. fromJson gathers values in any order, rejects explicit nulls, and skips unknown keys.
 * It throws for any key still missing once the object ends. toJson writes the three fields in a
 * fixed order, and Channel parsing is handed to whatever adapter Moshi supplies for List<Channel>.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GroupJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Group>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "group_id", "channels")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "name")

    /**
     * Requested for the primitive int type, so the value must be a JSON number that fits an Int.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "groupId")

    /**
     * A parameterized List<Channel> type is built because List::class alone would not tell Moshi
     * the element type.
     */
    private val listOfChannelAdapter: JsonAdapter<List<Channel>> = moshi.adapter<List<Channel>>(Types.newParameterizedType(List::class.java, Channel::class.java), emptySet(), "channels")

    override fun fromJson(reader: JsonReader): Group {
        var name: String? = null
        // A boxed Int? so that a key never seen stays null and can be reported as missing.
        var groupId: Int? = null
        var channels: List<Channel>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                1 -> {
                    groupId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId", "group_id", reader)
                }
                2 -> {
                    channels = listOfChannelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channels", "channels", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"name":"a","channels":[]} is read without error, but a missing-property error
        // for group_id is thrown here.
        return Group(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            groupId = groupId ?: throw Util.missingProperty("groupId", "group_id", reader),
            channels = channels ?: throw Util.missingProperty("channels", "channels", reader)
        )
    }

    override fun toJson(writer: JsonWriter, group: Group?) {
        if (group == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, group.name)
        writer.name("group_id")
        intAdapter.toJson(writer, group.groupId)
        writer.name("channels")
        listOfChannelAdapter.toJson(writer, group.channels)
        writer.endObject()
    }

    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Group").append(')')
    }
}
