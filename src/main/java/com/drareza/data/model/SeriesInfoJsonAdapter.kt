/*
 * Converts SeriesInfo to and from a JSON object with fourteen snake_case keys. Each value goes
 * through one of four nested adapters (String, Double, list of String and list of Season) that are
 * obtained from Moshi when the adapter is built. fromJson reads keys in any order, skips unknown
 * ones and clears one mask bit per key it finds. If all fourteen keys were found, it calls the
 * constructor directly. Otherwise it reflectively calls the constructor that takes a default
 * bitmask, which is cached in constructorRef, so missing properties fall back to their defaults.
 * toJson writes every key in declaration order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SeriesInfoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SeriesInfo>() {
    /**
     * Each name's position is the index that selectName returns, and that index picks both the
     * when branch and the mask bit. Reordering this list without updating the branches would store
     * values in the wrong properties.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "series_id",
            "name",
            "cover",
            "plot",
            "cast",
            "director",
            "genre",
            "release_date",
            "rating",
            "rating_5based",
            "backdrop_path",
            "youtube_trailer",
            "tmdb_id",
            "seasons",
        )

    /**
     * Shared by all eleven String properties. The "seriesId" name only labels the adapter request,
     * and reading uses this adapter for every string key.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "seriesId",
        )

    /**
     * javaObjectType asks for the boxed Double, so a JSON null can come back as null instead of
     * needing a primitive value.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(
            Double::class.javaObjectType,
            emptySet(),
            "rating5Based",
        )

    /**
     * A parameterized List<String> type, so each element of backdrop_path is read as a string.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "backdropPath",
        )

    /**
     * A parameterized List<Season> type, so each element of seasons is decoded by the adapter that
     * Moshi supplies for Season.
     */
    private val nullableListOfSeasonAdapter: JsonAdapter<List<Season>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Season::class.java),
            emptySet(),
            "seasons",
        )

    /**
     * Filled the first time an object arrives with at least one key missing, and reused after
     * that. The volatile write makes the cached constructor visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<SeriesInfo>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SeriesInfo)"

    override fun fromJson(reader: JsonReader): SeriesInfo =
        reader.run {
            beginObject()
            var seriesId: String? = null
            var name: String? = null
            var cover: String? = null
            var plot: String? = null
            var cast: String? = null
            var director: String? = null
            var genre: String? = null
            var releaseDate: String? = null
            var rating: String? = null
            var rating5Based: Double? = null
            var backdropPath: List<String>? = null
            var youtubeTrailer: String? = null
            var tmdbId: String? = null
            var seasons: List<Season>? = null
            // Bit n stands for the option at index n, from series_id as bit 0 (0x01) to seasons as
            // bit 13 (0x2000). Starting at -1 marks every property as missing until its key is
            // read.
            var mask = -1
            while (hasNext()) {
                // Keys not in options return -1, and their name and value are skipped, so extra
                // fields in a response do not stop parsing.
                when (selectName(options)) {
                    0 -> {
                        seriesId = nullableStringAdapter.fromJson(this)
                        mask = mask and 0x01.inv()
                    }
                    1 -> {
                        name = nullableStringAdapter.fromJson(this)
                        mask = mask and 0x02.inv()
                    }
                    2 -> {
                        cover = nullableStringAdapter.fromJson(this)
                        mask = mask and 0x04.inv()
                    }
                    3 -> {
                        plot = nullableStringAdapter.fromJson(this)
                        mask = mask and 0x08.inv()
                    }
                    4 -> {
                        cast = nullableStringAdapter.fromJson(this)
                        mask = mask and 0x10.inv()
                    }
                    5 -> {
                        director = nullableStringAdapter.fromJson(this)
                        mask = mask and 0x20.inv()
                    }
                    6 -> {
                        genre = nullableStringAdapter.fromJson(this)
                        mask = mask and 0x40.inv()
                    }
                    7 -> {
                        releaseDate = nullableStringAdapter.fromJson(this)
                        mask = mask and 0x80.inv()
                    }
                    8 -> {
                        rating = nullableStringAdapter.fromJson(this)
                        mask = mask and 0x100.inv()
                    }
                    9 -> {
                        rating5Based = nullableDoubleAdapter.fromJson(this)
                        mask = mask and 0x200.inv()
                    }
                    10 -> {
                        backdropPath = nullableListOfStringAdapter.fromJson(this)
                        mask = mask and 0x400.inv()
                    }
                    11 -> {
                        youtubeTrailer = nullableStringAdapter.fromJson(this)
                        mask = mask and 0x800.inv()
                    }
                    12 -> {
                        tmdbId = nullableStringAdapter.fromJson(this)
                        mask = mask and 0x1000.inv()
                    }
                    13 -> {
                        seasons = nullableListOfSeasonAdapter.fromJson(this)
                        mask = mask and 0x2000.inv()
                    }
                    -1 -> {
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            // 0xFFFFC000 has exactly the low 14 bits clear, which happens only when every one of
            // the fourteen keys appeared. For example, a body without "seasons" leaves 0x2000 set,
            // giving 0xFFFFE000, so the reflective branch runs and seasons takes its default.
            if (mask == 0xFFFFC000.toInt()) {
                @Suppress("UNCHECKED_CAST")
                SeriesInfo(
                    seriesId = seriesId,
                    name = name,
                    cover = cover,
                    plot = plot,
                    cast = cast,
                    director = director,
                    genre = genre,
                    releaseDate = releaseDate,
                    rating = rating,
                    rating5Based = rating5Based,
                    backdropPath = backdropPath,
                    youtubeTrailer = youtubeTrailer,
                    tmdbId = tmdbId,
                    seasons = seasons,
                )
            } else {
                // The parameter types must follow the property order of SeriesInfo exactly, with
                // Double boxed because rating5Based is nullable, and then the int mask and the
                // marker type. Any mismatch makes getDeclaredConstructor throw
                // NoSuchMethodException.
                val constructor =
                    constructorRef
                        ?: SeriesInfo::class.java.getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Double::class.javaObjectType,
                            List::class.java,
                            String::class.java,
                            String::class.java,
                            List::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER,
                        ).also { constructorRef = it }
                // Arguments follow the same order, and the trailing null fills the marker
                // parameter. A key that was present with a JSON null has its bit cleared, so it is
                // passed as null rather than replaced by its default.
                constructor.newInstance(
                    /* seriesId = */ seriesId,
                    /* name = */ name,
                    /* cover = */ cover,
                    /* plot = */ plot,
                    /* cast = */ cast,
                    /* director = */ director,
                    /* genre = */ genre,
                    /* releaseDate = */ releaseDate,
                    /* rating = */ rating,
                    /* rating5Based = */ rating5Based,
                    /* backdropPath = */ backdropPath,
                    /* youtubeTrailer = */ youtubeTrailer,
                    /* tmdbId = */ tmdbId,
                    /* seasons = */ seasons,
                    /* mask = */ mask,
                    null,
                )
            }
        }

    /**
     * Writes all fourteen names whether or not they were present when read. A null property goes
     * through the nested adapter as a null value, and the writer leaves it out together with its
     * name unless serializeNulls is enabled.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: SeriesInfo?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("series_id")
            nullableStringAdapter.toJson(writer, value_.seriesId)
            name("name")
            nullableStringAdapter.toJson(writer, value_.name)
            name("cover")
            nullableStringAdapter.toJson(writer, value_.cover)
            name("plot")
            nullableStringAdapter.toJson(writer, value_.plot)
            name("cast")
            nullableStringAdapter.toJson(writer, value_.cast)
            name("director")
            nullableStringAdapter.toJson(writer, value_.director)
            name("genre")
            nullableStringAdapter.toJson(writer, value_.genre)
            name("release_date")
            nullableStringAdapter.toJson(writer, value_.releaseDate)
            name("rating")
            nullableStringAdapter.toJson(writer, value_.rating)
            name("rating_5based")
            nullableDoubleAdapter.toJson(writer, value_.rating5Based)
            name("backdrop_path")
            nullableListOfStringAdapter.toJson(writer, value_.backdropPath)
            name("youtube_trailer")
            nullableStringAdapter.toJson(writer, value_.youtubeTrailer)
            name("tmdb_id")
            nullableStringAdapter.toJson(writer, value_.tmdbId)
            name("seasons")
            nullableListOfSeasonAdapter.toJson(writer, value_.seasons)
            endObject()
        }
    }
}
