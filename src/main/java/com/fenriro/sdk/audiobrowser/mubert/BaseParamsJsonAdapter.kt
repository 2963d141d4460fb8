/*
 * Reads and writes BaseParams as a JSON object with a single string field. fromJson checks each
 * key against a prebuilt options table and skips unknown keys. It fails if the field is null or
 * absent. toJson writes the same key back.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class BaseParamsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BaseParams>() {
  /**
   * Index 0 here is the 0 branch in fromJson, so adding or reordering names changes which branch
   * selectName picks.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pat")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "mubertPAT")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("BaseParams").append(')') }

  override fun fromJson(reader: JsonReader): BaseParams {
    var mubertPAT: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here, separate from the missing-key error raised after the
        // loop.
        0 -> mubertPAT = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("mubertPAT", "pat", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves the local null, which throws missingProperty only after the
    // whole object is consumed.
    return BaseParams(
        mubertPAT = mubertPAT ?: throw Util.missingProperty("mubertPAT", "pat", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: BaseParams?) {
    // Nulls are rejected, so callers must wrap this adapter with nullSafe to write null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pat")
    stringAdapter.toJson(writer, value_.mubertPAT)
    writer.endObject()
  }
}
