/*
 * Converts B2CLiveContentResponse to and from a JSON object with keys content, pagination and
 * cache, passing each value to its own adapter taken from the supplied Moshi instance. While
 * reading, a bit mask records which optional keys appeared. If both appeared, the object is built
 * directly; otherwise a cached reflective constructor fills in the defaults. Writing always emits
 * all three keys in the same order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class B2CLiveContentResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<B2CLiveContentResponse>() {
  /**
   * The index of each name here is the number matched by the when in fromJson, so reordering these
   * names means renumbering its branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("content", "pagination",
      "cache")

  private val listOfLiveChannelAdapter: JsonAdapter<List<LiveChannel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LiveChannel::class.java),
      emptySet(), "content")

  private val nullableB2CPaginationAdapter: JsonAdapter<B2CPagination?> =
      moshi.adapter(B2CPagination::class.java, emptySet(), "pagination")

  private val nullableB2CCacheAdapter: JsonAdapter<B2CCache?> =
      moshi.adapter(B2CCache::class.java, emptySet(), "cache")

  /**
   * Looked up on the first read that lacks an optional key and reused afterwards; concurrent first
   * reads may each look it up and store it.
   */
  @Volatile
  private var constructorRef: Constructor<B2CLiveContentResponse>? = null

  /**
   * Capacity 44 is the exact length: 21 characters of prefix, 22 of class name and 1 closing
   * parenthesis.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("B2CLiveContentResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): B2CLiveContentResponse {
    var content: List<LiveChannel>? = null
    var pagination: B2CPagination? = null
    var cache: B2CCache? = null
    // Each cleared bit marks a defaulted parameter that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // content has no mask bit, so an explicit JSON null fails here, while an absent key fails
        // after the loop with a missing-property error.
        0 -> content = listOfLiveChannelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
        1 -> {
          pagination = nullableB2CPaginationAdapter.fromJson(reader)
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
    // -7 is -1 with bits 1 and 2 cleared, so both pagination and cache were seen; if only
    // pagination was seen the mask is -3 and cache keeps its default.
    if (mask0 == -7) {
      return B2CLiveContentResponse(
          content = content ?: throw Util.missingProperty("content", "content", reader),
          pagination = pagination,
          cache = cache
      )
    }
    // Some defaulted parameters are missing, so go through the synthetic defaults constructor.
    val localConstructor: Constructor<B2CLiveContentResponse> = this.constructorRef
        ?: B2CLiveContentResponse::class.java.getDeclaredConstructor(List::class.java,
            B2CPagination::class.java, B2CCache::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        content ?: throw Util.missingProperty("content", "content", reader),
        pagination,
        cache,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: B2CLiveContentResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content")
    listOfLiveChannelAdapter.toJson(writer, value.content)
    writer.name("pagination")
    nullableB2CPaginationAdapter.toJson(writer, value.pagination)
    writer.name("cache")
    nullableB2CCacheAdapter.toJson(writer, value.cache)
    writer.endObject()
  }
}
