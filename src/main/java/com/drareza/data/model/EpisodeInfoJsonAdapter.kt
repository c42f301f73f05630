/*
 * Reads and writes EpisodeInfo as a JSON object with five optional keys. fromJson clears one mask
 * bit per key found; if all five were seen it calls the constructor directly, otherwise it passes
 * the mask to a cached default-arguments constructor so that absent keys take their defaults.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EpisodeInfoJsonAdapter(moshi: Moshi) : JsonAdapter<EpisodeInfo>() {
  /**
   * Positions 0 to 4 match both the when branches and the mask bits 0x1 to 0x10.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("air_date", "plot", "duration",
      "duration_secs", "movie_image")

  /**
   * Shared by all four string properties; a JSON null is accepted and kept as null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "airDate")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "durationSecs")

  @Volatile
  private var constructorRef: Constructor<EpisodeInfo>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("EpisodeInfo").append(')') }

  override fun fromJson(reader: JsonReader): EpisodeInfo {
    var airDate: String? = null
    var plot: String? = null
    var duration: String? = null
    var durationSecs: Int? = null
    var movieImage: String? = null
    // Every found key clears its bit even when its value is null, so an explicit null counts as
    // present and is not replaced by a default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          airDate = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x1.inv()
        }
        1 -> {
          plot = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x2.inv()
        }
        2 -> {
          duration = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x4.inv()
        }
        3 -> {
          durationSecs = nullableIntAdapter.fromJson(reader)
          mask = mask and 0x8.inv()
        }
        4 -> {
          movieImage = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x10.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0x1f.inv() = -32 means bits 0 to 4 are all cleared. Example: {"plot":"x"} leaves mask = -1
    // and 0x2.inv() = -3, so this branch is skipped.
    if (mask == 0x1f.inv()) {
      return EpisodeInfo(
          airDate = airDate,
          plot = plot,
          duration = duration,
          durationSecs = durationSecs,
          movieImage = movieImage
      )
    }
    // Missing parameters go through the synthetic default-arguments constructor.
    val localConstructor = this.constructorRef ?: EpisodeInfo::class.java.getDeclaredConstructor(
        String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
    ).also { this.constructorRef = it }
    // The argument order must match the signature looked up above; the final null fills the
    // DEFAULT_CONSTRUCTOR_MARKER slot.
    return localConstructor.newInstance(airDate, plot, duration, durationSecs, movieImage, mask, null)
  }

  /**
   * Writes all five names even for null values; the writer's serializeNulls setting decides
   * whether null entries appear.
   */
  override fun toJson(writer: JsonWriter, value_: EpisodeInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("air_date")
    nullableStringAdapter.toJson(writer, value_.airDate)
    writer.name("plot")
    nullableStringAdapter.toJson(writer, value_.plot)
    writer.name("duration")
    nullableStringAdapter.toJson(writer, value_.duration)
    writer.name("duration_secs")
    nullableIntAdapter.toJson(writer, value_.durationSecs)
    writer.name("movie_image")
    nullableStringAdapter.toJson(writer, value_.movieImage)
    writer.endObject()
  }
}
