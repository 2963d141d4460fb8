/*
 * Converts Category to and from a JSON object with four keys. The int, string and Group-list
 * values are handed to adapters obtained from the shared Moshi instance. fromJson fills four
 * nullable locals in whatever order the keys arrive and skips keys it does not recognize. It
 * builds the Category only once all four values are present. toJson writes the keys in a fixed
 * order.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class CategoryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Category>() {
  /**
   * Positions 0 to 3 map to the when branches in fromJson; for example, the key playlist selects
   * branch 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("category_id", "name", "playlist",
      "groups")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "categoryId")

  /**
   * One string adapter serves both name and playlist.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * The parameterized List<Group> type lets Moshi resolve the element adapter for Group, so each
   * nested group is parsed by that adapter.
   */
  private val listOfGroupAdapter: JsonAdapter<List<Group>> = moshi.adapter(Types.newParameterizedType(List::class.java, Group::class.java), emptySet(), "groups")

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Category").append(')') }

  override fun fromJson(reader: JsonReader): Category {
    // Nullable locals record which keys were seen; if a key appears twice, the later value
    // overwrites the earlier one.
    var categoryId: Int? = null
    var name: String? = null
    var playlist: String? = null
    var groups: List<Group>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> categoryId = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("categoryId", "category_id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("name", "name", reader)
        2 -> playlist = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("playlist", "playlist", reader)
        3 -> groups = listOfGroupAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("groups", "groups", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Named arguments are evaluated in the order written, so if several keys are missing, the
    // error reports categoryId before the others.
    return Category(
        categoryId = categoryId ?: throw Util.missingProperty("categoryId", "category_id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        playlist = playlist ?: throw Util.missingProperty("playlist", "playlist", reader),
        groups = groups ?: throw Util.missingProperty("groups", "groups", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Category?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are always written in this order, whatever order they were read in.
    writer.beginObject()
    writer.name("category_id")
    intAdapter.toJson(writer, value_.categoryId)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("playlist")
    stringAdapter.toJson(writer, value_.playlist)
    writer.name("groups")
    listOfGroupAdapter.toJson(writer, value_.groups)
    writer.endObject()
  }
}
