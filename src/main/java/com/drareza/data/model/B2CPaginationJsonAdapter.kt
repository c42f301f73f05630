/*
 * Converts B2CPagination to and from JSON, reading all four integer keys through one shared
 * nullable Int adapter. Each key found clears its own bit in a mask. When all four are found the
 * constructor is called directly; otherwise a reflective constructor receives the mask, so unseen
 * fields take their defaults.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class B2CPaginationJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<B2CPagination>() {
  private val options: JsonReader.Options = JsonReader.Options.of("page", "per_page", "total_pages",
      "total_items")

  /**
   * A single adapter serves all four fields because each one is an optional Int.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "page")

  @Volatile
  private var constructorRef: Constructor<B2CPagination>? = null

  /**
   * 35 = 21 characters of prefix + 13 of class name + 1 closing parenthesis.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("B2CPagination").append(')')
  }

  override fun fromJson(reader: JsonReader): B2CPagination {
    var page: Int? = null
    var perPage: Int? = null
    var totalPages: Int? = null
    var totalItems: Int? = null
    // Each cleared bit marks a defaulted parameter that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here still clears the bit, so the field is set to null rather than falling
          // back to its default; for this class both are null.
          page = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          perPage = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          totalPages = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          totalItems = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -16 is -1 with bits 0 to 3 cleared, meaning every key was present; an object with only page
    // and per_page yields -4, leaving bits 2 and 3 set so those two fields take defaults.
    if (mask0 == -16) {
      return B2CPagination(
          page = page,
          perPage = perPage,
          totalPages = totalPages,
          totalItems = totalItems
      )
    }
    // Some defaulted parameters are missing, so go through the synthetic defaults constructor.
    val localConstructor: Constructor<B2CPagination> = this.constructorRef
        ?: B2CPagination::class.java.getDeclaredConstructor(Int::class.javaObjectType,
            Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The constructor is fetched once and kept in constructorRef; the trailing null fills its
    // marker parameter.
    return localConstructor.newInstance(
        page,
        perPage,
        totalPages,
        totalItems,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: B2CPagination?) {
    // Rejecting null keeps writing strict; a caller that must write a null value has to wrap this
    // adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("page")
    nullableIntAdapter.toJson(writer, value.page)
    writer.name("per_page")
    nullableIntAdapter.toJson(writer, value.perPage)
    writer.name("total_pages")
    nullableIntAdapter.toJson(writer, value.totalPages)
    writer.name("total_items")
    nullableIntAdapter.toJson(writer, value.totalItems)
    writer.endObject()
  }
}
