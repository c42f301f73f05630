/*
 * Reads and writes VodTag JSON objects, matching the four keys through a prebuilt options table
 * and passing each value to Moshi's nullable String or Int adapter. When a key is missing,
 * fromJson builds the object through a reflectively found defaults constructor, cached in a
 * volatile field, so absent fields take their declared defaults.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VodTagJsonAdapter(moshi: Moshi) : JsonAdapter<VodTag>() {

  /**
   * The index order here fixes the selectName results 0 to 3 matched in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "tag",
      "label",
      "count",
      "rank")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "tag")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "count")

  @Volatile
  private var constructorRef: Constructor<VodTag>? = null

  override fun toString(): String = "GeneratedJsonAdapter(VodTag)"

  override fun fromJson(reader: JsonReader): VodTag {
    var tag: String? = null
    var label: String? = null
    var count: Int? = null
    var rank: Int? = null
    // All bits start set, and each key read clears its own bit (tag 1, label 2, count 4, rank 8).
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          tag = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          label = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          rank = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        -1 -> {
          // Unknown keys are dropped, name and value both, so the reader lands on the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All four keys seen leaves -16; for example, only tag and count seen leaves -6, whose set
    // bits 2 and 8 make the defaults constructor default label and rank.
    return if (mask0 == -16) {
      VodTag(
          tag = tag,
          label = label,
          count = count,
          rank = rank
      )
    } else {
      val localConstructor = constructorRef ?:
          VodTag::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      localConstructor.newInstance(
          tag,
          label,
          count,
          rank,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: VodTag?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tag")
    nullableStringAdapter.toJson(writer, value.tag)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value.label)
    writer.name("count")
    nullableIntAdapter.toJson(writer, value.count)
    writer.name("rank")
    nullableIntAdapter.toJson(writer, value.rank)
    writer.endObject()
  }
}
