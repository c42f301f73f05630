/*
 * Converts a WatchedCheckResponse to and from a JSON object with the keys success and watched_map.
 * fromJson collects both values in any order and clears mask bit 1 when watched_map is seen. If
 * that key was seen, the plain constructor runs; otherwise a cached reflective constructor
 * receives the mask, so watchedMap takes its null default. toJson always writes both keys, success
 * first.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WatchedCheckResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WatchedCheckResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "watched_map")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "success")

  private val nullableMapOfStringBooleanAdapter: JsonAdapter<Map<String, Boolean>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Boolean::class.javaObjectType), emptySet(), "watchedMap")

  @Volatile
  private var constructorRef: Constructor<WatchedCheckResponse>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("WatchedCheckResponse").append(')') }

  override fun fromJson(reader: JsonReader): WatchedCheckResponse {
    var success: Boolean? = null
    var watchedMap: Map<String, Boolean>? = null
    // Only bit 1 is ever cleared; a repeated watched_map key just overwrites the earlier map.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> {
          // An explicit JSON null still clears the bit, which gives the same null the default
          // would.
          watchedMap = nullableMapOfStringBooleanAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 1).inv()
          mask = mask and 1.shl(1).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFFD is -1 with bit 1 cleared, so this holds exactly when watched_map appeared, even
    // if its value was null.
    if (mask == 0xFFFFFFFD.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return WatchedCheckResponse(
          success =
              success ?: throw Util.missingProperty("success", "success", reader), watchedMap =
          watchedMap)
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<WatchedCheckResponse> =
        this.constructorRef ?: WatchedCheckResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, Map::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
      // Later calls reuse this constructor instead of repeating the lookup.
      this.constructorRef = it
    }
    // The trailing null fills the marker parameter. success is still checked here, so a missing
    // key throws before anything is constructed.
    return localConstructor.newInstance(
        success ?: throw Util.missingProperty("success", "success", reader),
        watchedMap,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: WatchedCheckResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("watched_map")
    nullableMapOfStringBooleanAdapter.toJson(writer, value_.watchedMap)
    writer.endObject()
  }
}
