/*
 * Converts MovieData to and from JSON objects through Moshi, with String, boxed Int, boxed Double
 * and List<String> handled by adapters obtained from the Moshi instance passed in. fromJson reads
 * keys in any order into local variables and a bitmask of which keys appeared, then builds
 * MovieData in one of two ways. If every key was seen, it calls the constructor directly.
 * Otherwise it calls Kotlin's synthetic defaults constructor by reflection, so absent properties
 * take their declared defaults. toJson always writes the same 21 keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MovieDataJsonAdapter(moshi: Moshi) : JsonAdapter<MovieData>() {

  /**
   * selectName returns a key's position in this list, so the order here must match the when
   * branches in fromJson and the bit numbers in mask0: stream_id is 0 and playUrl is 20.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("stream_id", "name", "plot", "cast",
      "director", "genre", "release_date", "duration", "duration_secs", "rating", "rating_5based",
      "cover", "movie_image", "backdrop", "backdrop_path", "youtube_trailer", "tmdb_id", "age",
      "mpaa_rating", "container_extension", "playUrl")

  /**
   * One instance serves all 19 String properties, for both reading and writing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "streamId")

  /**
   * javaObjectType asks for the boxed Integer adapter, so a JSON null can be read into
   * durationSecs; a primitive int adapter would reject it.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "durationSecs")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "rating5Based")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "backdropPath")

  @Volatile
  private var constructorRef: Constructor<MovieData>? = null

  /**
   * The capacity 31 is exactly the result length: 21 for "GeneratedJsonAdapter(", 9 for
   * "MovieData" and 1 for ')'.
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("MovieData").append(')') }

  override fun fromJson(reader: JsonReader): MovieData {
    var streamId: String? = null
    var name: String? = null
    var plot: String? = null
    var cast: String? = null
    var director: String? = null
    var genre: String? = null
    var releaseDate: String? = null
    var duration: String? = null
    var durationSecs: Int? = null
    var rating: String? = null
    var rating5Based: Double? = null
    var cover: String? = null
    var movieImage: String? = null
    var backdrop: String? = null
    var backdropPath: List<String>? = null
    var youtubeTrailer: String? = null
    var tmdbId: String? = null
    var age: String? = null
    var mpaaRating: String? = null
    var containerExtension: String? = null
    var playUrl: String? = null
    // Starts with all 32 bits set. Reading key i clears bit i. A bit that stays set marks a
    // property whose key never appeared. A key present with a JSON null still clears its bit, so
    // that property becomes null instead of its default. If a key is repeated, the later value
    // overwrites the earlier one.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          streamId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          plot = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          cast = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          director = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          genre = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          releaseDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          duration = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          durationSecs = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          rating = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          rating5Based = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          cover = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        12 -> {
          movieImage = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 12).inv()
        }
        13 -> {
          backdrop = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 13).inv()
        }
        14 -> {
          backdropPath = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 14).inv()
        }
        15 -> {
          youtubeTrailer = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 15).inv()
        }
        16 -> {
          tmdbId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 16).inv()
        }
        17 -> {
          age = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 17).inv()
        }
        18 -> {
          mpaaRating = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 18).inv()
        }
        19 -> {
          containerExtension = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 19).inv()
        }
        20 -> {
          playUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 20).inv()
        }
        -1 -> {
          // selectName does not consume an unknown name, so the name and then its value must both
          // be skipped before the loop can move on to the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bits 0 through 20 cleared and 21 through 31 set equals 0xffe00000, which happens only when
    // all 21 keys were read. For example, a payload with just stream_id and name gives 0xfffffffc,
    // which takes the reflective branch.
    return if (mask0 == 0xffe00000.toInt()) {

      @Suppress("UNCHECKED_CAST")
      MovieData(
        streamId = streamId,
        name = name,
        plot = plot,
        cast = cast,
        director = director,
        genre = genre,
        releaseDate = releaseDate,
        duration = duration,
        durationSecs = durationSecs,
        rating = rating,
        rating5Based = rating5Based,
        cover = cover,
        movieImage = movieImage,
        backdrop = backdrop,
        backdropPath = backdropPath,
        youtubeTrailer = youtubeTrailer,
        tmdbId = tmdbId,
        age = age,
        mpaaRating = mpaaRating,
        containerExtension = containerExtension,
        playUrl = playUrl
      )
    } else {
      // The parameter list repeats the 21 property types in declaration order. Primitive Boolean
      // and int parameters follow, then the DefaultConstructorMarker, matching the signature
      // Kotlin emits for a constructor with default values. If the shape of MovieData changes,
      // this list and the newInstance call must change with it.
      val localConstructor: Constructor<MovieData> = this.constructorRef ?:
          MovieData::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaObjectType,
          String::class.java, Double::class.javaObjectType, String::class.java, String::class.java,
          String::class.java, List::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 is passed as the bitmask, and each still-set bit makes the constructor use that
      // parameter's default instead of the null local. The final null fills the marker slot.
      localConstructor.newInstance(streamId, name, plot, cast, director, genre, releaseDate,
          duration, durationSecs, rating, rating5Based, cover, movieImage, backdrop, backdropPath,
          youtubeTrailer, tmdbId, age, mpaaRating, containerExtension, playUrl, false, mask0, null)
    }
  }

  /**
   * Moshi decides whether a null property writes "key": null or drops the key, based on the
   * writer's serializeNulls setting. A null MovieData itself throws unless the adapter is wrapped
   * with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: MovieData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("stream_id")
    nullableStringAdapter.toJson(writer, value.streamId)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("plot")
    nullableStringAdapter.toJson(writer, value.plot)
    writer.name("cast")
    nullableStringAdapter.toJson(writer, value.cast)
    writer.name("director")
    nullableStringAdapter.toJson(writer, value.director)
    writer.name("genre")
    nullableStringAdapter.toJson(writer, value.genre)
    writer.name("release_date")
    nullableStringAdapter.toJson(writer, value.releaseDate)
    writer.name("duration")
    nullableStringAdapter.toJson(writer, value.duration)
    writer.name("duration_secs")
    nullableIntAdapter.toJson(writer, value.durationSecs)
    writer.name("rating")
    nullableStringAdapter.toJson(writer, value.rating)
    writer.name("rating_5based")
    nullableDoubleAdapter.toJson(writer, value.rating5Based)
    writer.name("cover")
    nullableStringAdapter.toJson(writer, value.cover)
    writer.name("movie_image")
    nullableStringAdapter.toJson(writer, value.movieImage)
    writer.name("backdrop")
    nullableStringAdapter.toJson(writer, value.backdrop)
    writer.name("backdrop_path")
    nullableListOfStringAdapter.toJson(writer, value.backdropPath)
    writer.name("youtube_trailer")
    nullableStringAdapter.toJson(writer, value.youtubeTrailer)
    writer.name("tmdb_id")
    nullableStringAdapter.toJson(writer, value.tmdbId)
    writer.name("age")
    nullableStringAdapter.toJson(writer, value.age)
    writer.name("mpaa_rating")
    nullableStringAdapter.toJson(writer, value.mpaaRating)
    writer.name("container_extension")
    nullableStringAdapter.toJson(writer, value.containerExtension)
    writer.name("playUrl")
    nullableStringAdapter.toJson(writer, value.playUrl)
    writer.endObject()
  }
}
