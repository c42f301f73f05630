/*
 * Reads and writes SearchApiCounts as a JSON object with seven optional integer keys. Reading
 * matches each key against a fixed option list, stores its value and clears one bit of a mask,
 * skipping unknown keys. With every key present the plain constructor runs; otherwise a cached
 * reflective constructor uses the mask to default the missing ones. Writing emits all seven names
 * in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * JsonAdapter for [SearchApiCounts].
 */
class SearchApiCountsJsonAdapter(moshi: Moshi) : JsonAdapter<SearchApiCounts>() {

    /**
     * Position in this list is the index selectName returns, so the order must match the branches
     * 0 to 6 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "movies",
        "series",
        "live",
        "events",
        "channels_247",
        "team_channels",
        "people",
    )

    /**
     * One adapter serves all seven fields since each is a nullable Int; it reads and writes JSON
     * null as null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "movies")

    /**
     * Volatile so a lookup on one thread is seen by others; racing threads may each look it up,
     * which only repeats work.
     */
    @Volatile
    private var constructorRef: Constructor<SearchApiCounts>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("SearchApiCounts").append(')')
    }

    override fun fromJson(reader: JsonReader): SearchApiCounts {
        var movies: Int? = null
        var series: Int? = null
        var live: Int? = null
        var events: Int? = null
        var channels247: Int? = null
        var teamChannels: Int? = null
        var people: Int? = null
        // All bits start set; each key found clears its own bit (movies bit 0 through people bit
        // 6), so set bits mark parameters still to default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated key overwrites the earlier value, and an explicit null still
                    // clears the bit.
                    movies = nullableIntAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    series = nullableIntAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    live = nullableIntAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    events = nullableIntAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    channels247 = nullableIntAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    teamChannels = nullableIntAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    people = nullableIntAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
            }
        }
        reader.endObject()
        // -128 means bits 0 to 6 are all clear, i.e. every key was present; e.g. only movies and
        // live give -1 & ~1 & ~4 = -6, taking the else path.
        return if (mask == -128) {
            SearchApiCounts(
                movies,
                series,
                live,
                events,
                channels247,
                teamChannels,
                people,
            )
        } else {
            var ctor = constructorRef
            if (ctor == null) {
                // Takes the seven values, the int mask and the marker type; it applies the default
                // for each parameter whose mask bit is still set.
                ctor = SearchApiCounts::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                constructorRef = ctor
            }
            ctor.newInstance(
                movies,
                series,
                live,
                events,
                channels247,
                teamChannels,
                people,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SearchApiCounts?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("movies")
        nullableIntAdapter.toJson(writer, value_.movies)
        writer.name("series")
        nullableIntAdapter.toJson(writer, value_.series)
        writer.name("live")
        nullableIntAdapter.toJson(writer, value_.live)
        writer.name("events")
        nullableIntAdapter.toJson(writer, value_.events)
        writer.name("channels_247")
        nullableIntAdapter.toJson(writer, value_.channels247)
        writer.name("team_channels")
        nullableIntAdapter.toJson(writer, value_.teamChannels)
        writer.name("people")
        nullableIntAdapter.toJson(writer, value_.people)
        writer.endObject()
    }
}
