/*
 * Reads and writes a JSON object with the keys "seasons", "info" and "episodes" as a
 * B2CSeriesDetailsResponse, passing each value to a Moshi adapter for its own type. fromJson walks
 * the object once and records in a bit mask which keys it saw. It then calls either the primary
 * constructor or a cached reflective constructor that fills the unseen properties from their
 * declared defaults. toJson always writes all three names in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class B2CSeriesDetailsResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<B2CSeriesDetailsResponse>() {
  /**
   * Index order here must match the when branches in fromJson: selectName returns 0 for "seasons",
   * 1 for "info", 2 for "episodes" and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("seasons", "info", "episodes")

  private val nullableListOfSeasonAdapter: JsonAdapter<List<Season>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Season::class.java), emptySet(),
      "seasons")

  private val nullableSeriesInfoAdapter: JsonAdapter<SeriesInfo?> =
      moshi.adapter(SeriesInfo::class.java, emptySet(), "info")

  private val nullableMapOfStringListOfB2CEpisodeAdapter:
      JsonAdapter<Map<String, List<B2CEpisode>>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Types.newParameterizedType(List::class.java, B2CEpisode::class.java)), emptySet(), "episodes")

  @Volatile
  private var constructorRef: Constructor<B2CSeriesDetailsResponse>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(B2CSeriesDetailsResponse)"

  public override fun fromJson(reader: JsonReader): B2CSeriesDetailsResponse {
    var seasons: List<Season>? = null
    var info: SeriesInfo? = null
    var episodes: Map<String, List<B2CEpisode>>? = null
    // Starts with every bit set; bit 0, 1 or 2 is cleared when seasons, info or episodes is read,
    // even if the JSON value is null. A key seen twice keeps its last value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          seasons = nullableListOfSeasonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          info = nullableSeriesInfoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          episodes = nullableMapOfStringListOfB2CEpisodeAdapter.fromJson(reader)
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
    // 0xfffffff8 means bits 0 to 2 are all cleared. Example: if only "info" is present, mask0 is
    // 0xfffffffd, so the else branch runs and bits 0 and 2 tell the constructor to use the
    // defaults for seasons and episodes.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return B2CSeriesDetailsResponse(
          seasons = seasons,
          info = info,
          episodes = episodes,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<B2CSeriesDetailsResponse> = this.constructorRef
          ?: B2CSeriesDetailsResponse::class.java.getDeclaredConstructor(List::class.java,
          SeriesInfo::class.java, Map::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(seasons, info, episodes, mask0, null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: B2CSeriesDetailsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("seasons")
    nullableListOfSeasonAdapter.toJson(writer, value_.seasons)
    writer.name("info")
    nullableSeriesInfoAdapter.toJson(writer, value_.info)
    writer.name("episodes")
    nullableMapOfStringListOfB2CEpisodeAdapter.toJson(writer, value_.episodes)
    writer.endObject()
  }
}
