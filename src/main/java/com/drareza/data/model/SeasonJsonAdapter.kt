package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes Season under its @Json names, as Moshi's code generator would write it.
 * seasonNumber must be present and non-null; every other property falls back to its default when its key is absent.
 */
class SeasonJsonAdapter(moshi: Moshi) : JsonAdapter<Season>() {
    private val options: JsonReader.Options = JsonReader.Options.of("season_number", "name", "episode_count", "episodes")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "seasonNumber")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "name")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "episodeCount")

    private val nullableListOfEpisodeAdapter: JsonAdapter<List<Episode>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Episode::class.java), emptySet(),
        "episodes")

    @Volatile
    private var constructorRef: Constructor<Season>? = null

    override fun toString(): String = buildString(28) { append("GeneratedJsonAdapter(Season)") }

    override fun fromJson(reader: JsonReader): Season {
        var seasonNumber: Int? = null
        var name: String? = null
        var episodeCount: Int? = null
        var episodes: List<Episode>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> seasonNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seasonNumber", "season_number", reader)
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    episodeCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    episodes = nullableListOfEpisodeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffff1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly.
            @Suppress("UNCHECKED_CAST")
            return Season(
                seasonNumber = seasonNumber ?: throw Util.missingProperty("seasonNumber", "season_number", reader),
                name = name,
                episodeCount = episodeCount,
                episodes = episodes,
            )
        }
        // Reflectively invoke the synthetic defaults constructor; each bit still set in mask0
        // makes it use that parameter's default.
        val localConstructor: Constructor<Season> = this.constructorRef ?: Season::class.java.getDeclaredConstructor(
            Int::class.javaPrimitiveType,
            String::class.java,
            Int::class.javaObjectType,
            List::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            seasonNumber ?: throw Util.missingProperty("seasonNumber", "season_number", reader),
            name,
            episodeCount,
            episodes,
            mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: Season?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("season_number")
        intAdapter.toJson(writer, value_.seasonNumber)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("episode_count")
        nullableIntAdapter.toJson(writer, value_.episodeCount)
        writer.name("episodes")
        nullableListOfEpisodeAdapter.toJson(writer, value_.episodes)
        writer.endObject()
    }
}
