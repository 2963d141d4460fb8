/*
 * Reads and writes Mubert's error object, {"code": int, "text": string}, with a streaming reader.
 * Reading takes one pass over the keys, keeps each known value, skips everything else, and builds
 * the Error only after the object is closed. Both fields are required: a JSON null throws as soon
 * as it is read, and a missing key throws once the object ends. Writing always emits "code" and
 * then "text".
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

/**
 * The adapter Moshi looks up for [Error] (generateAdapter); every Mubert response's adapter asks
 * for it, so without it no response can be read.
 */
class ErrorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Error>() {
  /**
   * Selection indexes follow this order, so "code" is 0 and "text" is 1. The when in fromJson
   * depends on it, so reordering these names means renumbering its branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "text")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Error").append(')') }

  /**
   * A key given twice keeps its last value. Unknown keys are skipped, so extra fields from the
   * server do not break reading.
   */
  override fun fromJson(reader: JsonReader): Error {
    var code: Int? = null
    var text: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
        1 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"code": 3} reads to the end and then throws a missing-property error naming
    // "text".
    return Error(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        text = text ?: throw Util.missingProperty("text", "text", reader)
    )
  }

  /**
   * A null Error cannot be written; a nullable Error field needs a null-safe adapter.
   */
  override fun toJson(writer: JsonWriter, value_: Error?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value_.code)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.endObject()
  }
}
