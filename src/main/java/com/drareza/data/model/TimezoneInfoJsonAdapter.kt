/*
 * Converts TimezoneInfo to and from a JSON object with Moshi. fromJson reads the object key by key
 * and matches each name against a fixed options table. It passes each value to a per-type adapter
 * obtained once from Moshi, and builds the model only after the whole object is consumed. toJson
 * writes all four keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TimezoneInfoJsonAdapter(moshi: Moshi): JsonAdapter<TimezoneInfo>() {
  /**
   * The index order here must match the when branches in fromJson: 0 is id, 1 is offset_seconds, 2
   * is offset_string and 3 is is_dst.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "offset_seconds", "offset_string", "is_dst")

  /**
   * Reused for both id and offset_string.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(kotlin.String::class.java, kotlin.collections.emptySet(), "id")

  private val intAdapter: JsonAdapter<kotlin.Int> = moshi.adapter(kotlin.Int::class.java, kotlin.collections.emptySet(), "offsetSeconds")

  private val booleanAdapter: JsonAdapter<kotlin.Boolean> = moshi.adapter(kotlin.Boolean::class.java, kotlin.collections.emptySet(), "isDst")

  /**
   * The capacity 34 is the exact length: 21 prefix characters, 12 for TimezoneInfo and 1 closing
   * paren.
   */
  public override fun toString(): kotlin.String = buildString(34) { append("GeneratedJsonAdapter(").append("TimezoneInfo").append(')') }

  public override fun fromJson(reader: JsonReader): TimezoneInfo {
    // Nullable locals record which keys have been seen, and a repeated key overwrites the earlier
    // value.
    var id: kotlin.String? = null
    var offsetSeconds: kotlin.Int? = null
    var offsetString: kotlin.String? = null
    var isDst: kotlin.Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for any field throws at once instead of being stored.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> offsetSeconds = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offsetSeconds", "offset_seconds", reader)
        2 -> offsetString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offsetString", "offset_string", reader)
        3 -> isDst = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDst", "is_dst", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any key still null here never appeared in the object, so construction throws with both the
    // Kotlin and the JSON name.
    var result = TimezoneInfo(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      offsetSeconds = offsetSeconds ?: throw Util.missingProperty("offsetSeconds", "offset_seconds", reader),
      offsetString = offsetString ?: throw Util.missingProperty("offsetString", "offset_string", reader),
      isDst = isDst ?: throw Util.missingProperty("isDst", "is_dst", reader)
    )
    return result
  }

  public override fun toJson(writer: JsonWriter, value_: TimezoneInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("offset_seconds")
    intAdapter.toJson(writer, value_.offsetSeconds)
    writer.name("offset_string")
    stringAdapter.toJson(writer, value_.offsetString)
    writer.name("is_dst")
    booleanAdapter.toJson(writer, value_.isDst)
    writer.endObject()
  }
}
