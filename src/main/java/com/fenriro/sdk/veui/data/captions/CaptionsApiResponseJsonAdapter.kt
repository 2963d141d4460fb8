/*
 * Converts captions responses between JSON and CaptionsApiResponse with Moshi. The text field goes
 * through a String adapter and the segments array through a List<Segment> adapter, both built from
 * the shared Moshi instance. Reading accepts the two fields in any order and skips unknown keys,
 * while writing emits both fields every time.
 */
package com.fenriro.sdk.veui.data.captions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class CaptionsApiResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<CaptionsApiResponse>() {
  
  private val options: JsonReader.Options = JsonReader.Options.of("text", "segments")
  
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "text")
  
  private val listOfSegmentAdapter: JsonAdapter<List<Segment>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Segment::class.java), emptySet(), "segments")
  
  override fun fromJson(reader: JsonReader): CaptionsApiResponse {
    var text: String? = null
    var segments: List<Segment>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of the matched name in options, so 0 is text and 1 is
      // segments, and reordering options would swap them. An explicit JSON null for either field
      // throws rather than being stored.
      when (reader.selectName(options)) {
        0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        1 -> segments = listOfSegmentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("segments",
            "segments", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field that never appeared leaves its local still null, so construction throws a
    // missing-property error instead of building a partial response.
    return CaptionsApiResponse(
        text = text ?: throw Util.missingProperty("text", "text", reader),
        segments = segments ?: throw Util.missingProperty("segments", "segments", reader)
    )
  }
  
  override fun toJson(writer: JsonWriter, value_: CaptionsApiResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("segments")
    listOfSegmentAdapter.toJson(writer, value_.segments)
    writer.endObject()
  }
  
  override fun toString(): String = buildString(41) {
    append("GeneratedJsonAdapter(").append("CaptionsApiResponse").append(')')
  }
}
