/*
 * Converts VodMovie objects to and from JSON objects for Moshi. fromJson walks the object's keys
 * once and matches each against the options table by position. It decodes each value with one of
 * the per-type delegate adapters and records in a bitmask which optional keys it saw. When the
 * object closes, it calls the primary constructor if every optional key appeared. Otherwise it
 * calls Kotlin's default-arguments constructor, found by reflection and cached in constructorRef,
 * so absent keys keep the class's defaults. toJson writes all 25 keys in the same order as the
 * options table.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The delegate adapters are resolved from the given Moshi instance once, when this adapter is
 * built, and are reused on every call.
 */
class VodMovieJsonAdapter(moshi: Moshi) : JsonAdapter<VodMovie>() {

    /**
     * A name's position here is the index selectName returns, and the fromJson branches and mask
     * bits depend on that index, so inserting a name shifts every later one.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "num", "name", "stream_type", "stream_id", "stream_icon", "rating",
        "rating_5based", "added", "category_id", "container_extension",
        "custom_sid", "direct_source", "plot", "cast", "director", "genre",
        "release_date", "duration", "duration_secs", "youtube_trailer",
        "tmdb_id", "backdrop", "backdrop_path", "links", "categories",
    )

    /**
     * Shared by num and duration_secs.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "num")
    /**
     * Shared by the two required fields, name and stream_id; fromJson still checks its result for
     * null and rejects it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    /**
     * Decodes every remaining optional string field, so any change to it affects all of them.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "streamType")
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "rating5Based")
    private val nullableListOfStringAdapter = moshi.adapter<List<String>?>(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "backdropPath",
    )
    private val nullableVodLinksAdapter: JsonAdapter<VodLinks?> = moshi.adapter(VodLinks::class.java, emptySet(), "links")
    private val nullableListOfIntAdapter = moshi.adapter<List<Int>?>(
        Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
        emptySet(),
        "categories",
    )

    override fun toString(): String =
        buildString(30) { append("GeneratedJsonAdapter(VodMovie)") }

    /**
     * Reads exactly one JSON object; a non-object value or a truncated document fails inside the
     * reader's beginObject, hasNext or endObject.
     */
    override fun fromJson(reader: JsonReader): VodMovie {
        reader.beginObject()

        var num: Int? = null
        var name: String? = null
        var streamType: String? = null
        var streamId: String? = null
        var streamIcon: String? = null
        var rating: String? = null
        var rating5Based: Double? = null
        var added: String? = null
        var categoryId: String? = null
        var containerExtension: String? = null
        var customSid: String? = null
        var directSource: String? = null
        var plot: String? = null
        var cast: String? = null
        var director: String? = null
        var genre: String? = null
        var releaseDate: String? = null
        var duration: String? = null
        var durationSecs: Int? = null
        var youtubeTrailer: String? = null
        var tmdbId: String? = null
        var backdrop: String? = null
        var backdropPath: List<String>? = null
        var links: VodLinks? = null
        var categories: List<Int>? = null
        // Starts with every bit set; bit i belongs to the constructor parameter at options index
        // i, and reading an optional key clears its bit. Bits 1 and 3 (name, stream_id) and all
        // bits above 24 are never cleared.
        var mask = -1

        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for an unknown key, whose name
            // and value are then skipped.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // A key present with a JSON null still clears its bit, so the result holds null
                // rather than the class default; only a missing key keeps the default. A repeated
                // key overwrites the earlier value.
                0 -> { num = nullableIntAdapter.fromJson(reader); mask = mask and 0x0001.inv() }
                // An explicit null for name throws unexpectedNull here, while a missing name key
                // is only caught after the loop with missingProperty.
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> { streamType = nullableStringAdapter.fromJson(reader); mask = mask and 0x0004.inv() }
                // Same two-step check as name.
                3 -> streamId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("streamId", "stream_id", reader)
                4 -> { streamIcon = nullableStringAdapter.fromJson(reader); mask = mask and 0x0010.inv() }
                5 -> { rating = nullableStringAdapter.fromJson(reader); mask = mask and 0x0020.inv() }
                6 -> { rating5Based = nullableDoubleAdapter.fromJson(reader); mask = mask and 0x0040.inv() }
                7 -> { added = nullableStringAdapter.fromJson(reader); mask = mask and 0x0080.inv() }
                8 -> { categoryId = nullableStringAdapter.fromJson(reader); mask = mask and 0x0100.inv() }
                9 -> { containerExtension = nullableStringAdapter.fromJson(reader); mask = mask and 0x0200.inv() }
                10 -> { customSid = nullableStringAdapter.fromJson(reader); mask = mask and 0x0400.inv() }
                11 -> { directSource = nullableStringAdapter.fromJson(reader); mask = mask and 0x0800.inv() }
                12 -> { plot = nullableStringAdapter.fromJson(reader); mask = mask and 0x1000.inv() }
                13 -> { cast = nullableStringAdapter.fromJson(reader); mask = mask and 0x2000.inv() }
                14 -> { director = nullableStringAdapter.fromJson(reader); mask = mask and 0x4000.inv() }
                15 -> { genre = nullableStringAdapter.fromJson(reader); mask = mask and 0x8000.inv() }
                16 -> { releaseDate = nullableStringAdapter.fromJson(reader); mask = mask and 0x10000.inv() }
                17 -> { duration = nullableStringAdapter.fromJson(reader); mask = mask and 0x20000.inv() }
                18 -> { durationSecs = nullableIntAdapter.fromJson(reader); mask = mask and 0x40000.inv() }
                19 -> { youtubeTrailer = nullableStringAdapter.fromJson(reader); mask = mask and 0x80000.inv() }
                20 -> { tmdbId = nullableStringAdapter.fromJson(reader); mask = mask and 0x100000.inv() }
                21 -> { backdrop = nullableStringAdapter.fromJson(reader); mask = mask and 0x200000.inv() }
                22 -> { backdropPath = nullableListOfStringAdapter.fromJson(reader); mask = mask and 0x400000.inv() }
                23 -> { links = nullableVodLinksAdapter.fromJson(reader); mask = mask and 0x800000.inv() }
                24 -> { categories = nullableListOfIntAdapter.fromJson(reader); mask = mask and 0x1000000.inv() }
            }
        }
        reader.endObject()

        // Every optional field was present: use the primary constructor directly.
        if (mask == -0x1FFFFF6) {
            // Reached when mask equals ~0x1FFFFF5: -1 with bits 0 to 24 cleared except bits 1 and
            // 3. If only plot were absent, bit 0x1000 would stay set and the reflective path below
            // would run. The required fields are checked again here because a missing required key
            // never touches the mask.
            return VodMovie(
                num, name ?: throw Util.missingProperty("name", "name", reader),
                streamType,
                streamId ?: throw Util.missingProperty("streamId", "stream_id", reader),
                streamIcon, rating, rating5Based, added, categoryId, containerExtension,
                customSid, directSource, plot, cast, director, genre, releaseDate, duration,
                durationSecs, youtubeTrailer, tmdbId, backdrop, backdropPath, links, categories,
            )
        }

        // The signature lists the 25 property types, then an Int bitmask and a
        // DefaultConstructorMarker. The lookup runs only while constructorRef is empty and fails
        // if VodMovie's parameter list no longer matches these types.
        @Suppress("UNCHECKED_CAST")
        val constructor = this.constructorRef ?: VodMovie::class.java
            .getDeclaredConstructor(
                Int::class.javaObjectType, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Double::class.javaObjectType, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Int::class.javaObjectType, String::class.java,
                String::class.java, String::class.java, List::class.java, VodLinks::class.java,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            .also { this.constructorRef = it }

        // A set bit in mask makes that parameter take its default. For example, if only name and
        // stream_id were present, mask stays -1 and all 23 optional parameters use their defaults.
        // The trailing null fills the marker parameter.
        return constructor.newInstance(
            num,
            name ?: throw Util.missingProperty("name", "name", reader),
            streamType,
            streamId ?: throw Util.missingProperty("streamId", "stream_id", reader),
            streamIcon, rating, rating5Based, added, categoryId, containerExtension,
            customSid, directSource, plot, cast, director, genre, releaseDate, duration,
            durationSecs, youtubeTrailer, tmdbId, backdrop, backdropPath, links, categories,
            mask, null,
        )
    }

    /**
     * Volatile so that a constructor stored by one thread is seen by the others; concurrent first
     * calls may each do the lookup before one result is stored.
     */
    @Volatile
    private var constructorRef: Constructor<VodMovie>? = null

    /**
     * A null value throws instead of writing JSON null; wrapping the adapter with nullSafe()
     * allows it. Null properties are handed to the nullable adapters, and Moshi's writer drops
     * their names unless serializeNulls is enabled.
     */
    override fun toJson(writer: JsonWriter, value_: VodMovie?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("num"); nullableIntAdapter.toJson(writer, value_.num)
        writer.name("name"); stringAdapter.toJson(writer, value_.name)
        writer.name("stream_type"); nullableStringAdapter.toJson(writer, value_.streamType)
        writer.name("stream_id"); stringAdapter.toJson(writer, value_.streamId)
        writer.name("stream_icon"); nullableStringAdapter.toJson(writer, value_.streamIcon)
        writer.name("rating"); nullableStringAdapter.toJson(writer, value_.rating)
        writer.name("rating_5based"); nullableDoubleAdapter.toJson(writer, value_.rating5Based)
        writer.name("added"); nullableStringAdapter.toJson(writer, value_.added)
        writer.name("category_id"); nullableStringAdapter.toJson(writer, value_.categoryId)
        writer.name("container_extension"); nullableStringAdapter.toJson(writer, value_.containerExtension)
        writer.name("custom_sid"); nullableStringAdapter.toJson(writer, value_.customSid)
        writer.name("direct_source"); nullableStringAdapter.toJson(writer, value_.directSource)
        writer.name("plot"); nullableStringAdapter.toJson(writer, value_.plot)
        writer.name("cast"); nullableStringAdapter.toJson(writer, value_.cast)
        writer.name("director"); nullableStringAdapter.toJson(writer, value_.director)
        writer.name("genre"); nullableStringAdapter.toJson(writer, value_.genre)
        writer.name("release_date"); nullableStringAdapter.toJson(writer, value_.releaseDate)
        writer.name("duration"); nullableStringAdapter.toJson(writer, value_.duration)
        writer.name("duration_secs"); nullableIntAdapter.toJson(writer, value_.durationSecs)
        writer.name("youtube_trailer"); nullableStringAdapter.toJson(writer, value_.youtubeTrailer)
        writer.name("tmdb_id"); nullableStringAdapter.toJson(writer, value_.tmdbId)
        writer.name("backdrop"); nullableStringAdapter.toJson(writer, value_.backdrop)
        writer.name("backdrop_path"); nullableListOfStringAdapter.toJson(writer, value_.backdropPath)
        writer.name("links"); nullableVodLinksAdapter.toJson(writer, value_.links)
        writer.name("categories"); nullableListOfIntAdapter.toJson(writer, value_.categories)
        writer.endObject()
    }
}
