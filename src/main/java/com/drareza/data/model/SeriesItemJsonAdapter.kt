/*
 * Converts SeriesItem to and from a JSON object, mapping each snake_case key to a property and
 * passing values to Moshi adapters for strings, doubles and lists. fromJson matches keys to
 * options by index, holds the values in locals and tracks in a bit mask which defaulted keys were
 * seen. When all of them were present it builds the object through the primary constructor;
 * otherwise it uses a reflective default-arguments constructor cached in constructorRef. toJson
 * writes all sixteen keys in declaration order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SeriesItemJsonAdapter(moshi: Moshi) : JsonAdapter<SeriesItem>() {

    /**
     * A key's position in this list is the index selectName returns, so the when branches in
     * fromJson must follow the same order. Each position is also the mask bit that key clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "series_id", "name", "cover", "plot", "cast", "director",
        "genre", "release_date", "rating", "rating_5based", "backdrop_path",
        "youtube_trailer", "tmdb_id", "category_id", "categories", "details_url"
    )

    /**
     * Serves both required fields; if it yields null, fromJson throws instead of storing the
     * value.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "seriesId")
    /**
     * One nullable string adapter serves all eleven nullable string properties.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "cover")
    /**
     * javaObjectType asks for a boxed Double so the adapter can return null.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "rating5Based")
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "backdropPath")
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "categories")

    @Volatile
    private var constructorRef: Constructor<SeriesItem>? = null

    override fun toString(): String = buildString(32) { append("GeneratedJsonAdapter(SeriesItem)") }

    override fun fromJson(reader: JsonReader): SeriesItem {
        reader.beginObject()
        // Starts with every bit set. Bits 2 to 15 match options indices 2 to 15 and are cleared as
        // those keys are read. Bits 0 and 1 belong to the required fields and are never cleared.
        var maskBits = -1
        var seriesId: String? = null; var name: String? = null
        var cover: String? = null; var plot: String? = null; var cast: String? = null
        var director: String? = null; var genre: String? = null; var releaseDate: String? = null
        var rating: String? = null; var rating5Based: Double? = null
        var backdropPath: List<String>? = null; var youtubeTrailer: String? = null
        var tmdbId: String? = null; var categoryId: String? = null
        var categories: List<Int>? = null; var detailsUrl: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // An explicit JSON null for a required field throws at once, naming both the
                // property and its JSON key.
                0 -> { seriesId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seriesId", "series_id", reader) }
                1 -> { name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader) }
                // A key that is present with JSON null still clears its bit, so the property takes
                // the null that was read instead of its default.
                2 -> { cover = nullableStringAdapter.fromJson(reader); maskBits = maskBits and ((1 shl 2).inv()) }
                3 -> { plot = nullableStringAdapter.fromJson(reader); maskBits = maskBits and ((1 shl 3).inv()) }
                4 -> { cast = nullableStringAdapter.fromJson(reader); maskBits = maskBits and ((1 shl 4).inv()) }
                5 -> { director = nullableStringAdapter.fromJson(reader); maskBits = maskBits and ((1 shl 5).inv()) }
                6 -> { genre = nullableStringAdapter.fromJson(reader); maskBits = maskBits and ((1 shl 6).inv()) }
                7 -> { releaseDate = nullableStringAdapter.fromJson(reader); maskBits = maskBits and ((1 shl 7).inv()) }
                8 -> { rating = nullableStringAdapter.fromJson(reader); maskBits = maskBits and ((1 shl 8).inv()) }
                9 -> { rating5Based = nullableDoubleAdapter.fromJson(reader); maskBits = maskBits and ((1 shl 9).inv()) }
                10 -> { backdropPath = nullableListOfStringAdapter.fromJson(reader); maskBits = maskBits and ((1 shl 10).inv()) }
                11 -> { youtubeTrailer = nullableStringAdapter.fromJson(reader); maskBits = maskBits and ((1 shl 11).inv()) }
                12 -> { tmdbId = nullableStringAdapter.fromJson(reader); maskBits = maskBits and ((1 shl 12).inv()) }
                13 -> { categoryId = nullableStringAdapter.fromJson(reader); maskBits = maskBits and ((1 shl 13).inv()) }
                14 -> { categories = nullableListOfIntAdapter.fromJson(reader); maskBits = maskBits and ((1 shl 14).inv()) }
                15 -> { detailsUrl = nullableStringAdapter.fromJson(reader); maskBits = maskBits and ((1 shl 15).inv()) }
            }
        }
        reader.endObject()

        // All defaulted properties (bits 2..15) were present: call the primary constructor directly.
        if (maskBits == 0xFFFF0003.toInt()) {
            // A required field absent from the object throws here instead of passing null to a
            // non-null parameter.
            return SeriesItem(
                seriesId ?: throw Util.missingProperty("seriesId", "series_id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                cover, plot, cast, director,
                genre, releaseDate, rating, rating5Based,
                backdropPath, youtubeTrailer, tmdbId, categoryId,
                categories, detailsUrl
            )
        }

        // Example: a payload with only series_id, name and cover clears just bit 2, which leaves
        // 0xFFFFFFFB. That does not equal 0xFFFF0003, so control comes here, and bits 3 to 15 tell
        // the constructor to use defaults.
        val ctor = constructorRef ?: SeriesItem::class.java.getDeclaredConstructor(
            String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, Double::class.javaObjectType,
            List::class.java, String::class.java, String::class.java, String::class.java,
            List::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }

        // The trailing null fills the marker parameter.
        return ctor.newInstance(
            seriesId ?: throw Util.missingProperty("seriesId", "series_id", reader),
            name ?: throw Util.missingProperty("name", "name", reader),
            cover, plot, cast, director,
            genre, releaseDate, rating, rating5Based,
            backdropPath, youtubeTrailer, tmdbId, categoryId,
            categories, detailsUrl, maskBits, null
        )
    }

    /**
     * A null value throws instead of writing JSON null; callers who need nulls wrap the adapter
     * with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: SeriesItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including those with null properties; whether null values appear
        // in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("series_id")
        stringAdapter.toJson(writer, value_.seriesId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("cover")
        nullableStringAdapter.toJson(writer, value_.cover)
        writer.name("plot")
        nullableStringAdapter.toJson(writer, value_.plot)
        writer.name("cast")
        nullableStringAdapter.toJson(writer, value_.cast)
        writer.name("director")
        nullableStringAdapter.toJson(writer, value_.director)
        writer.name("genre")
        nullableStringAdapter.toJson(writer, value_.genre)
        writer.name("release_date")
        nullableStringAdapter.toJson(writer, value_.releaseDate)
        writer.name("rating")
        nullableStringAdapter.toJson(writer, value_.rating)
        writer.name("rating_5based")
        nullableDoubleAdapter.toJson(writer, value_.rating5Based)
        writer.name("backdrop_path")
        nullableListOfStringAdapter.toJson(writer, value_.backdropPath)
        writer.name("youtube_trailer")
        nullableStringAdapter.toJson(writer, value_.youtubeTrailer)
        writer.name("tmdb_id")
        nullableStringAdapter.toJson(writer, value_.tmdbId)
        writer.name("category_id")
        nullableStringAdapter.toJson(writer, value_.categoryId)
        writer.name("categories")
        nullableListOfIntAdapter.toJson(writer, value_.categories)
        writer.name("details_url")
        nullableStringAdapter.toJson(writer, value_.detailsUrl)
        writer.endObject()
    }
}
