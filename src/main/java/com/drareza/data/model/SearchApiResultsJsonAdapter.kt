/*
 * Moshi adapter that reads and writes SearchApiResults. fromJson maps each of the seven keys to an
 * index and reads the list with one of four delegate adapters. It clears one mask bit per key
 * seen. When all seven keys are present it calls the plain constructor. Otherwise it calls a
 * cached reflective constructor that fills the missing lists with their defaults. toJson writes
 * all seven names in the same fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchApiResultsJsonAdapter(moshi: Moshi) : JsonAdapter<SearchApiResults>() {
  /**
   * The indices 0 to 6 follow this order, and index i clears mask bit i in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "movies",
      "series",
      "live",
      "events",
      "channels_247",
      "team_channels",
      "people"
  )

  private val nullableListOfSearchApiMovieAdapter:
      JsonAdapter<List<SearchApiMovie>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      SearchApiMovie::class.java), emptySet(), "movies")

  private val nullableListOfSearchApiSeriesAdapter:
      JsonAdapter<List<SearchApiSeries>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      SearchApiSeries::class.java), emptySet(), "series")

  /**
   * One adapter serves all four live channel fields: live, events, channels_247 and team_channels.
   */
  private val nullableListOfSearchApiLiveChannelAdapter:
      JsonAdapter<List<SearchApiLiveChannel>?> = moshi.adapter(Types.newParameterizedType(
      List::class.java, SearchApiLiveChannel::class.java), emptySet(), "live")

  private val nullableListOfSearchApiPersonAdapter:
      JsonAdapter<List<SearchApiPerson>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      SearchApiPerson::class.java), emptySet(), "people")

  /**
   * Holds the defaults constructor after its first lookup; Volatile publishes it across threads,
   * and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<SearchApiResults>? = null

  /**
   * Capacity 38 is the exact length: 21 for the prefix, 16 for the class name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("SearchApiResults").append(')') }

  override fun fromJson(reader: JsonReader): SearchApiResults {
    var movies: List<SearchApiMovie>? = null
    var series: List<SearchApiSeries>? = null
    var live: List<SearchApiLiveChannel>? = null
    var events: List<SearchApiLiveChannel>? = null
    var channels247: List<SearchApiLiveChannel>? = null
    var teamChannels: List<SearchApiLiveChannel>? = null
    var people: List<SearchApiPerson>? = null
    // Cleared bits mark optional parameters that were present in the JSON
    var mask0 = -1
    // Every parameter here has a default, so all seven low bits can be cleared.
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later list replaces the earlier one.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped with their values, so new server fields do not break parsing.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          movies = nullableListOfSearchApiMovieAdapter.fromJson(reader)
          // The bit is cleared even when the list is JSON null, so an explicit null counts as
          // present.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          series = nullableListOfSearchApiSeriesAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          live = nullableListOfSearchApiLiveChannelAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // The shared live channel adapter is called again, but each key is stored in its own
          // variable.
          events = nullableListOfSearchApiLiveChannelAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          channels247 = nullableListOfSearchApiLiveChannelAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          teamChannels = nullableListOfSearchApiLiveChannelAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          people = nullableListOfSearchApiPersonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 means bits 0 to 6 are all cleared: every key was present.
    if (mask0 == 0xffffff80.toInt()) {
      return SearchApiResults(
          movies = movies,
          series = series,
          live = live,
          events = events,
          channels247 = channels247,
          teamChannels = teamChannels,
          people = people
      )
    } else {
      // Example: JSON with only movies and people gives mask0 = -1 & ~1 & ~64 = 0xffffffbe, so
      // bits 1 to 5 stay set and series through teamChannels take null.
      val localConstructor: Constructor<SearchApiResults> =
          this.constructorRef ?: SearchApiResults::class.java.getDeclaredConstructor(List::class.java,
          List::class.java, List::class.java, List::class.java, List::class.java, List::class.java,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(
          movies,
          series,
          live,
          events,
          channels247,
          teamChannels,
          people,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SearchApiResults?) {
    // Nullable values must go through nullSafe(), which handles null before this method is
    // reached.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null lists still get their names written; serializeNulls on the writer decides whether those
    // pairs are kept.
    writer.beginObject()
    writer.name("movies")
    nullableListOfSearchApiMovieAdapter.toJson(writer, value_.movies)
    writer.name("series")
    nullableListOfSearchApiSeriesAdapter.toJson(writer, value_.series)
    writer.name("live")
    // The same live channel adapter writes the four channel lists in turn.
    nullableListOfSearchApiLiveChannelAdapter.toJson(writer, value_.live)
    writer.name("events")
    nullableListOfSearchApiLiveChannelAdapter.toJson(writer, value_.events)
    writer.name("channels_247")
    nullableListOfSearchApiLiveChannelAdapter.toJson(writer, value_.channels247)
    writer.name("team_channels")
    nullableListOfSearchApiLiveChannelAdapter.toJson(writer, value_.teamChannels)
    writer.name("people")
    nullableListOfSearchApiPersonAdapter.toJson(writer, value_.people)
    writer.endObject()
  }
}
