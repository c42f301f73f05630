/*
 * Converts B2CSeriesContentResponse to and from a JSON object with keys pagination, content and
 * cache, parsing each with its own nullable adapter from Moshi. All three properties are optional,
 * so each key found clears a bit in a mask. The object is built directly only when all three
 * appear; otherwise a cached reflective constructor takes the mask and applies defaults. Unknown
 * keys are skipped, and writing emits all three keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class B2CSeriesContentResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<B2CSeriesContentResponse>() {
  /**
   * The key order differs from the live-content adapter: here pagination is index 0 and content is
   * index 1, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pagination", "content", "cache")

  private val nullableB2CPaginationAdapter: JsonAdapter<B2CPagination?> =
      moshi.adapter(B2CPagination::class.java, emptySet(), "pagination")

  private val nullableListOfSeriesItemAdapter: JsonAdapter<List<SeriesItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SeriesItem::class.java),
      emptySet(), "content")

  private val nullableB2CCacheAdapter: JsonAdapter<B2CCache?> =
      moshi.adapter(B2CCache::class.java, emptySet(), "cache")

  @Volatile
  private var constructorRef: Constructor<B2CSeriesContentResponse>? = null

  /**
   * 46 = 21 characters of prefix + 24 of class name + 1 closing parenthesis.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("B2CSeriesContentResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): B2CSeriesContentResponse {
    var pagination: B2CPagination? = null
    var content: List<SeriesItem>? = null
    var cache: B2CCache? = null
    // Each cleared bit marks a defaulted parameter that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          pagination = nullableB2CPaginationAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          // Unlike the live-content adapter, a null or absent content is accepted and stored as
          // null.
          content = nullableListOfSeriesItemAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          cache = nullableB2CCacheAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -8 means bits 0 through 2 are all cleared; if only content arrived the mask is -3, so
    // pagination and cache take their defaults.
    if (mask0 == -8) {
      return B2CSeriesContentResponse(
          pagination = pagination,
          content = content,
          cache = cache
      )
    }
    // Some defaulted parameters are missing, so go through the synthetic defaults constructor.
    val localConstructor: Constructor<B2CSeriesContentResponse> = this.constructorRef
        ?: B2CSeriesContentResponse::class.java.getDeclaredConstructor(B2CPagination::class.java,
            List::class.java, B2CCache::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The constructor is fetched once and kept in constructorRef; the final null fills its marker
    // parameter.
    return localConstructor.newInstance(
        pagination,
        content,
        cache,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: B2CSeriesContentResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pagination")
    nullableB2CPaginationAdapter.toJson(writer, value.pagination)
    writer.name("content")
    nullableListOfSeriesItemAdapter.toJson(writer, value.content)
    writer.name("cache")
    nullableB2CCacheAdapter.toJson(writer, value.cache)
    writer.endObject()
  }
}
