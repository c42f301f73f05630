/*
 * Converts a WatchedAddResponse to and from a JSON object with the keys success, row_version and
 * new_profile_version. fromJson reads the keys in any order into locals and records in a bit mask
 * which defaulted properties it saw. It then builds the object with the plain constructor, or,
 * when a defaulted key is absent, with a cached reflective constructor that fills in the defaults.
 * toJson writes the three keys in a fixed order.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WatchedAddResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WatchedAddResponse>() {
  /**
   * The order of these keys fixes the indexes that selectName returns, so the when branches in
   * fromJson depend on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "row_version",
      "new_profile_version")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "success")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "rowVersion")

  @Volatile
  private var constructorRef: Constructor<WatchedAddResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("WatchedAddResponse").append(')') }

  override fun fromJson(reader: JsonReader): WatchedAddResponse {
    var success: Boolean? = null
    var rowVersion: Long? = null
    var newProfileVersion: Long? = null
    // Starts with every bit set. Bit 1 is cleared when row_version is read and bit 2 when
    // new_profile_version is read; success has no bit because it has no default.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for success throws here instead of being stored.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> {
          rowVersion = nullableLongAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 1).inv()
          mask = mask and 1.shl(1).inv()
        }
        2 -> {
          newProfileVersion = nullableLongAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 2).inv()
          mask = mask and 1.shl(2).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both defaulted keys present leaves -1 with bits 1 and 2 cleared, which is 0xFFFFFFF9. For
    // {"success":true,"row_version":5} the mask is 0xFFFFFFFD, so the reflective path runs and
    // newProfileVersion gets its default.
    if (mask == 0xFFFFFFF9.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return WatchedAddResponse(
          success =
              success ?: throw Util.missingProperty("success", "success", reader), rowVersion =
          rowVersion, newProfileVersion = newProfileVersion)
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<WatchedAddResponse> =
        this.constructorRef ?: WatchedAddResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, Long::class.javaObjectType,
        Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
      // The constructor is cached after the first lookup; concurrent calls may each look it up,
      // but they all find the same constructor.
      this.constructorRef = it
    }
    return localConstructor.newInstance(
        success ?: throw Util.missingProperty("success", "success", reader),
        rowVersion,
        newProfileVersion,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: WatchedAddResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("row_version")
    nullableLongAdapter.toJson(writer, value_.rowVersion)
    writer.name("new_profile_version")
    nullableLongAdapter.toJson(writer, value_.newProfileVersion)
    writer.endObject()
  }
}
