/*
 * Reads and writes RailsLiveCategoriesResponse with Moshi, mapping the categories_channels key
 * onto content. fromJson records in mask0 which of the three keys appeared. It calls the
 * constructor directly only when all three did; otherwise it passes the mask to the reflectively
 * loaded defaults constructor so that absent keys take their defaults. toJson writes the three
 * keys back in the same order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "ArrayInDataClass", "DeprecatedCallableAddReplaceWith", "LocalVariableName", "RedundantVisibilityModifier", "RemoveRedundantQualifierName", "unused", "UnusedImport", "UnusedImport")
public class RailsLiveCategoriesResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RailsLiveCategoriesResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("categories_channels", "updated",
      "count")

  /**
   * Each list element is handled by whatever adapter this Moshi instance supplies for Category.
   */
  private val nullableListOfCategoryAdapter: JsonAdapter<List<Category>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Category::class.java), emptySet(),
      "content")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "updated")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "count")

  /**
   * Cached after the first reflective lookup so later reads that lack a key skip
   * getDeclaredConstructor.
   */
  @Volatile
  private var constructorRef: Constructor<RailsLiveCategoriesResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(RailsLiveCategoriesResponse)"

  override fun fromJson(reader: JsonReader): RailsLiveCategoriesResponse {
    var content: List<Category>? = null
    var updated: Long? = null
    var count: Int? = null
    // Bits 0, 1 and 2 belong to content, updated and count; reading a key clears its bit even when
    // its value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          content = nullableListOfCategoryAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          updated = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means bits 0 to 2 are clear, so all three keys were read. An empty object leaves
    // mask0 at -1 and goes to the reflective branch, where every field takes its default.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RailsLiveCategoriesResponse(
        content = content,
        updated = updated,
        count = count
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST", "RedundantSuppression")
      val localConstructor = this.constructorRef ?:
          RailsLiveCategoriesResponse::class.java.getDeclaredConstructor(List::class.java,
          java.lang.Long::class.java, Integer::class.java, Integer.TYPE,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the defaults constructor which arguments to replace with defaults; the
      // trailing null fills the marker parameter.
      val localInstance = localConstructor.newInstance(
          content,
          updated,
          count,
          mask0,
          null)
      return localInstance
    }
  }

  override fun toJson(writer: JsonWriter, value_: RailsLiveCategoriesResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("categories_channels")
    nullableListOfCategoryAdapter.toJson(writer, value_.content)
    writer.name("updated")
    nullableLongAdapter.toJson(writer, value_.updated)
    writer.name("count")
    nullableIntAdapter.toJson(writer, value_.count)
    writer.endObject()
  }
}
