/*
 * Converts a WatchedItem to and from a JSON object with five snake_case keys. fromJson reads the
 * keys in any order into locals and clears one mask bit for each defaulted property it finds;
 * content_type is required and has no bit. When all four defaulted keys appear, the plain
 * constructor runs. Otherwise a cached reflective constructor receives the mask and fills the rest
 * with their declared defaults. toJson writes all five keys in a fixed order.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WatchedItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WatchedItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("content_type", "content_id",
      "tmdb_id", "watched_at", "row_version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "contentType")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "contentId")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "watchedAt")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "rowVersion")

  @Volatile
  private var constructorRef: Constructor<WatchedItem>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("WatchedItem").append(')') }

  override fun fromJson(reader: JsonReader): WatchedItem {
    // Starts at the declared default. When row_version is absent, this value is passed but bit 4
    // stays set, so the constructor applies its own default.
    var rowVersion: Long = 0L

    var mask: Int = -1
    var contentType: String? = null
    var contentId: String? = null
    var tmdbId: String? = null
    var watchedAt: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // content_type may be neither absent nor null; a JSON null throws here.
        0 -> contentType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentType",
            "content_type", reader)
        1 -> {
          contentId = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 1).inv()
          mask = mask and 1.shl(1).inv()
        }
        2 -> {
          tmdbId = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 2).inv()
          mask = mask and 1.shl(2).inv()
        }
        3 -> {
          watchedAt = nullableLongAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 3).inv()
          mask = mask and 1.shl(3).inv()
        }
        4 -> {
          // Unlike the nullable fields, row_version rejects a JSON null even though it has a
          // default.
          rowVersion = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rowVersion",
              "row_version", reader)
          // $mask = $mask and (1 shl 4).inv()
          mask = mask and 1.shl(4).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFE1 is -1 with bits 1 to 4 cleared. For an object holding only content_type and
    // row_version the mask is 0xFFFFFFEF, so the reflective path runs and contentId, tmdbId and
    // watchedAt become null.
    if (mask == 0xFFFFFFE1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return WatchedItem(
          contentType = contentType ?: throw Util.missingProperty("contentType", "content_type",
          reader),
          contentId = contentId,
          tmdbId = tmdbId,
          watchedAt = watchedAt,
          rowVersion = rowVersion)
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<WatchedItem> =
        this.constructorRef ?: WatchedItem::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, Long::class.javaObjectType, Long::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
      // The constructor is cached so that later decodes skip the reflective lookup.
      this.constructorRef = it
    }
    // The argument order must match the constructor lookup above: the five properties, then the
    // mask, then null for the marker.
    return localConstructor.newInstance(
        contentType ?: throw Util.missingProperty("contentType", "content_type", reader),
        contentId,
        tmdbId,
        watchedAt,
        rowVersion,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: WatchedItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content_type")
    stringAdapter.toJson(writer, value_.contentType)
    writer.name("content_id")
    nullableStringAdapter.toJson(writer, value_.contentId)
    writer.name("tmdb_id")
    nullableStringAdapter.toJson(writer, value_.tmdbId)
    writer.name("watched_at")
    // Whether null ids or timestamps appear as JSON null depends on the writer's serializeNulls
    // setting.
    nullableLongAdapter.toJson(writer, value_.watchedAt)
    writer.name("row_version")
    longAdapter.toJson(writer, value_.rowVersion)
    writer.endObject()
  }
}
