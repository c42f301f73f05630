/*
 * Reads and writes VodHomeResponse as JSON with Moshi, giving each field to a nullable adapter
 * fetched once at construction; rails are decoded by whatever adapter Moshi supplies for
 * VodHomeRail. fromJson records which of the four keys appeared by clearing bits in a mask and
 * skips unknown keys. It then calls the ordinary constructor if all four appeared, or otherwise a
 * cached reflective defaults-aware constructor. toJson writes the four keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class VodHomeResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<VodHomeResponse>() {
  /**
   * Index order must agree with the when branches: epoch 0, rails 1, generated 2, tag_count 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("epoch", "rails", "generated",
      "tag_count")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "epoch")

  private val nullableListOfVodHomeRailAdapter: JsonAdapter<List<VodHomeRail>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, VodHomeRail::class.java),
      emptySet(), "rails")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "generated")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "tagCount")

  @Volatile
  private var constructorRef: Constructor<VodHomeResponse>? = null

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("VodHomeResponse").append(')') }

  public override fun fromJson(reader: JsonReader): VodHomeResponse {
    var epoch: String? = null
    var rails: List<VodHomeRail>? = null
    var generated: Double? = null
    var tagCount: Int? = null
    // Bits 0 to 3 track the four keys; a repeated key overwrites the earlier value and leaves its
    // bit cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          epoch = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          rails = nullableListOfVodHomeRailAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          generated = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          tagCount = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only all four keys present yields 0xfffffff0, which is -1 with the low four bits cleared.
    return if (mask0 == 0xfffffff0.toInt()) {
      VodHomeResponse(
        epoch = epoch,
        rails = rails,
        generated = generated,
        tagCount = tagCount
      )
    } else {
      // Example: a body with just rails gives mask0 0xfffffffd; bits 0, 2 and 3 stay set, so
      // epoch, generated and tagCount take their defaults. The trailing null fills the marker
      // parameter.
      val localConstructor: Constructor<VodHomeResponse> = this.constructorRef ?:
          VodHomeResponse::class.java.getDeclaredConstructor(String::class.java, List::class.java,
          Double::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          epoch,
          rails,
          generated,
          tagCount,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: VodHomeResponse?) {
    // A null response is refused rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("epoch")
    nullableStringAdapter.toJson(writer, value_.epoch)
    writer.name("rails")
    nullableListOfVodHomeRailAdapter.toJson(writer, value_.rails)
    writer.name("generated")
    nullableDoubleAdapter.toJson(writer, value_.generated)
    writer.name("tag_count")
    nullableIntAdapter.toJson(writer, value_.tagCount)
    writer.endObject()
  }
}
