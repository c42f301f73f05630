/*
 * Converts StreamLinks to and from a JSON object with optional m3u8 and ts string keys, using one
 * nullable string adapter for both.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StreamLinksJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StreamLinks>() {
  private val options: JsonReader.Options = JsonReader.Options.of("m3u8", "ts")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, setOf(), "m3u8")

  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("StreamLinks").append(')')
  }

  /**
   * Missing keys and explicit nulls both give null fields; other keys are skipped, and a repeated
   * key keeps its last value.
   */
  override fun fromJson(reader: JsonReader): StreamLinks {
    reader.beginObject()
    var m3u8: String? = null
    var ts: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> m3u8 = nullableStringAdapter.fromJson(reader)
        1 -> ts = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StreamLinks(
        m3u8 = m3u8,
        ts = ts
    )
  }

  /**
   * Rejects a null StreamLinks; both names are written, and null values are kept or dropped per
   * the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: StreamLinks?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("m3u8")
    nullableStringAdapter.toJson(writer, value_.m3u8)
    writer.name("ts")
    nullableStringAdapter.toJson(writer, value_.ts)
    writer.endObject()
  }
}
