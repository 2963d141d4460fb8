/*
 * Serializes Channel as a JSON object with an integer channel_id and a string name. fromJson loops
 * over the keys, sends each match to the int or string adapter and skips the rest. Both fields
 * must be present and non-null, or it throws. toJson writes channel_id and then name.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class ChannelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Channel>() {
  /**
   * channel_id is index 0 and name is index 1, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("channel_id", "name")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "channelId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Channel").append(')') }

  override fun fromJson(reader: JsonReader): Channel {
    var channelId: Int? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Each match reassigns the local, so a key seen twice keeps its last value.
        0 -> channelId = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("channelId", "channel_id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("name", "name", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are reported here, after endObject, as missingProperty errors that name both
    // the Kotlin and the JSON names.
    return Channel(
        channelId = channelId ?: throw Util.missingProperty("channelId", "channel_id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Channel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("channel_id")
    intAdapter.toJson(writer, value_.channelId)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
