/*
 * Reads and writes VodTagsResponse JSON, passing the tags array to a Moshi adapter built for
 * List<VodTag>, which resolves the element adapter through the same Moshi instance, and passing
 * count to a nullable Int adapter. A two-bit mask tracks which keys appeared and selects between
 * the primary constructor and a cached defaults constructor.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VodTagsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<VodTagsResponse>() {

  private val options: JsonReader.Options = JsonReader.Options.of(
      "tags",
      "count")

  private val nullableListOfVodTagAdapter: JsonAdapter<List<VodTag>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, VodTag::class.java), emptySet(),
      "tags")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "count")

  @Volatile
  private var constructorRef: Constructor<VodTagsResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(VodTagsResponse)"

  override fun fromJson(reader: JsonReader): VodTagsResponse {
    var tags: List<VodTag>? = null
    var count: Int? = null
    // Bit 1 clears when tags is read and bit 2 when count is read, even if the JSON value itself
    // is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          tags = nullableListOfVodTagAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -4 means both keys appeared; a body with only count leaves -2, so bit 1 tells the defaults
    // constructor to default tags.
    return if (mask0 == -4) {
      VodTagsResponse(
          tags = tags,
          count = count
      )
    } else {
      // The parameter types mirror the synthetic constructor: the two fields, the Int mask, then
      // the marker, which is passed as null below.
      val localConstructor = constructorRef ?:
          VodTagsResponse::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      localConstructor.newInstance(
          tags,
          count,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: VodTagsResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tags")
    nullableListOfVodTagAdapter.toJson(writer, value.tags)
    writer.name("count")
    nullableIntAdapter.toJson(writer, value.count)
    writer.endObject()
  }
}
