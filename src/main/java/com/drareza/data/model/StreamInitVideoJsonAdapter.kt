/*
 * Reads and writes StreamInitVideo as a JSON object keyed codec, width, height and frame_rate.
 * Each key is sent, by its position in options, to a shared nullable string adapter or a boxed Int
 * adapter.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StreamInitVideoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StreamInitVideo>() {
  /**
   * Indices here must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("codec",
      "width",
      "height",
      "frame_rate")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, setOf(), "codec")

  /**
   * Boxed Int lets a JSON null read as null for width and height.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, setOf(), "width")

  override fun toString(): String = buildString(37) {
    append("GeneratedJsonAdapter(").append("StreamInitVideo").append(')')
  }

  override fun fromJson(reader: JsonReader): StreamInitVideo {
    reader.beginObject()
    var codec: String? = null
    var width: Int? = null
    var height: Int? = null
    var frameRate: String? = null
    // Every field defaults to null, so an absent key and an explicit null both leave the local
    // null, and the constructor is called directly without a defaults mask; a repeated key keeps
    // its last value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> codec = nullableStringAdapter.fromJson(reader)
        1 -> width = nullableIntAdapter.fromJson(reader)
        2 -> height = nullableIntAdapter.fromJson(reader)
        3 -> frameRate = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StreamInitVideo(
        codec = codec,
        width = width,
        height = height,
        frameRate = frameRate
    )
  }

  /**
   * Rejects a null value; wrap with nullSafe() to allow it. All four keys are written in options
   * order.
   */
  override fun toJson(writer: JsonWriter, value_: StreamInitVideo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("codec")
    nullableStringAdapter.toJson(writer, value_.codec)
    writer.name("width")
    nullableIntAdapter.toJson(writer, value_.width)
    writer.name("height")
    nullableIntAdapter.toJson(writer, value_.height)
    writer.name("frame_rate")
    nullableStringAdapter.toJson(writer, value_.frameRate)
    writer.endObject()
  }
}
