/*
 * Converts VodHit to and from JSON objects. Reading walks the object once, matching each key
 * against options to pick a per-type delegate adapter and clearing one bit of a mask per matched
 * key. The mask then decides between the primary constructor and a defaults-aware constructor
 * looked up by reflection and cached in constructorRef. Writing emits all eighteen keys in a fixed
 * order through the same delegates. The key list, the when branches, the mask bits and both
 * constructor argument lists must stay in the same order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VodHitJsonAdapter(moshi: Moshi) : JsonAdapter<VodHit>() {
    /**
     * selectName returns a key's position in this list, so id is 0 and match is 17; reordering it
     * shifts every branch and mask bit in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "type", "title", "year", "duration_sec", "rating",
        "image_url", "poster_url", "backdrop_url", "tags", "actors", "added_unix", "seasons", "episodes",
        "latest_episode", "caption", "confidence", "match"
    )

    /**
     * One delegate is shared by every String? property; the trailing name only labels Moshi's
     * lookup diagnostics.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * javaObjectType requests a boxed Integer, so a JSON null reads as null instead of failing as
     * a primitive int would.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "year")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "durationSec")

    /**
     * Built from a parameterized List<String> type so each element decodes as a String; shared by
     * tags and actors.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "tags")

    /**
     * Filled lazily on the first decode that lacks a key; Volatile makes the stored constructor
     * visible to other threads, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<VodHit>? = null

    /**
     * Returns a fixed label naming the target type; capacity 28 fits
     * "GeneratedJsonAdapter(VodHit)" exactly.
     */
    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("VodHit").append(')')
    }

    /**
     * Keys may arrive in any order; a repeated key keeps its last value, and a key given as JSON
     * null still clears its bit, so only absent keys count as missing.
     */
    override fun fromJson(reader: JsonReader): VodHit {
        var id: String? = null
        var type: String? = null
        var title: String? = null
        var year: Int? = null
        var durationSec: Double? = null
        var rating: Double? = null
        var imageUrl: String? = null
        var posterUrl: String? = null
        var backdropUrl: String? = null
        var tags: List<String>? = null
        var actors: List<String>? = null
        var addedUnix: Double? = null
        var seasons: Int? = null
        var episodes: Int? = null
        var latestEpisode: String? = null
        var caption: String? = null
        var confidence: Double? = null
        var match: String? = null
        // Each bit cleared marks a property that was present in the JSON
        var mask0 = -1
        // mask0 starts at -1 with all 32 bits set, and bits 0 to 17 stand for the eighteen
        // properties in options order.
        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch decodes with the delegate for that property's type and clears bit 1 shl
            // index; year at index 3, for example, clears 0x8.
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    year = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    durationSec = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    rating = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    posterUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    backdropUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    tags = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    actors = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    addedUnix = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    seasons = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    episodes = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    latestEpisode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    caption = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                16 -> {
                    confidence = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000.inv()
                }
                17 -> {
                    match = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000.inv()
                }
                -1 -> {
                    // selectName leaves an unknown name unconsumed, so it is skipped explicitly
                    // before its value, whatever the value's shape.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Reached once hasNext is false, so the closing brace is the next token.
        reader.endObject()
        // With all eighteen keys present only the upper 14 bits remain set: -1 and not 0x3FFFF
        // gives 0xFFFC0000, so the primary constructor takes the values as they are.
        if (mask0 == 0xfffc0000.toInt()) {
            return VodHit(
                id, type, title, year, durationSec, rating, imageUrl, posterUrl, backdropUrl, tags, actors,
                addedUnix, seasons, episodes, latestEpisode, caption, confidence, match
            )
        } else {
            // Missing properties fall back to their defaults through the synthetic constructor
            val localConstructor: Constructor<VodHit> = this.constructorRef
                ?: VodHit::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
                    Double::class.javaObjectType, Double::class.javaObjectType, String::class.java,
                    String::class.java, String::class.java, List::class.java, List::class.java,
                    Double::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                    String::class.java, String::class.java, Double::class.javaObjectType, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The looked-up constructor takes the eighteen values in declaration order, then
            // mask0, whose set bits pick the parameters that use their default, then a null
            // marker. If only year were absent, mask0 would be 0xFFFC0008 and year would get its
            // default null. If the listed parameter types drift from VodHit's declaration,
            // getDeclaredConstructor throws NoSuchMethodException.
            return localConstructor.newInstance(
                id, type, title, year, durationSec, rating, imageUrl, posterUrl, backdropUrl, tags, actors,
                addedUnix, seasons, episodes, latestEpisode, caption, confidence, match, mask0, null
            )
        }
    }

    /**
     * Rejects a null VodHit with NullPointerException instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: VodHit?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null; whether those null pairs reach the
        // output follows the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("year")
        nullableIntAdapter.toJson(writer, value_.year)
        writer.name("duration_sec")
        nullableDoubleAdapter.toJson(writer, value_.durationSec)
        writer.name("rating")
        nullableDoubleAdapter.toJson(writer, value_.rating)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("poster_url")
        nullableStringAdapter.toJson(writer, value_.posterUrl)
        writer.name("backdrop_url")
        nullableStringAdapter.toJson(writer, value_.backdropUrl)
        writer.name("tags")
        nullableListOfStringAdapter.toJson(writer, value_.tags)
        writer.name("actors")
        nullableListOfStringAdapter.toJson(writer, value_.actors)
        writer.name("added_unix")
        nullableDoubleAdapter.toJson(writer, value_.addedUnix)
        writer.name("seasons")
        nullableIntAdapter.toJson(writer, value_.seasons)
        writer.name("episodes")
        nullableIntAdapter.toJson(writer, value_.episodes)
        writer.name("latest_episode")
        nullableStringAdapter.toJson(writer, value_.latestEpisode)
        writer.name("caption")
        nullableStringAdapter.toJson(writer, value_.caption)
        writer.name("confidence")
        nullableDoubleAdapter.toJson(writer, value_.confidence)
        writer.name("match")
        nullableStringAdapter.toJson(writer, value_.match)
        writer.endObject()
    }
}
