/*
 * Reads and writes the series info object by routing the "info", "episodes" and "seasons" keys to
 * Moshi adapters for their types. fromJson records which keys appeared in a bit mask. It then
 * builds the object with the plain constructor, or with Kotlin's default-argument constructor
 * (found by reflection and cached) when any key was absent. toJson always emits all three names in
 * a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class XtreamSeriesInfoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<XtreamSeriesInfoResponse>() {
    /**
     * Volatile so a constructor found on one thread is seen by others; threads that race may each
     * look it up, and either result works.
     */
    @Volatile
    private var constructorRef: Constructor<XtreamSeriesInfoResponse>? = null

    /**
     * Indices 0, 1 and 2 here must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("info", "episodes", "seasons")

    private val nullableSeriesInfoAdapter: JsonAdapter<SeriesInfo?> =
        moshi.adapter(SeriesInfo::class.java, emptySet(), "info")

    private val nullableMapOfStringListOfEpisodeAdapter: JsonAdapter<Map<String, List<Episode>>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                Types.newParameterizedType(MutableList::class.java, Episode::class.java)
            ),
            emptySet(),
            "episodes"
        )

    private val nullableListOfSeasonAdapter: JsonAdapter<List<Season>?> =
        moshi.adapter(
            Types.newParameterizedType(MutableList::class.java, Season::class.java),
            emptySet(),
            "seasons"
        )

    override fun toString(): String = "GeneratedJsonAdapter(XtreamSeriesInfoResponse)"

    override fun fromJson(reader: JsonReader): XtreamSeriesInfoResponse {
        var info: SeriesInfo? = null
        var episodes: Map<String, List<Episode>>? = null
        var seasons: List<Season>? = null
        // All bits start set; each key read clears its bit, so a bit still set marks a field that
        // needs its default.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value; an unknown key gives -1 and is skipped
            // along with its value.
            when (reader.selectName(options)) {
                0 -> { info = nullableSeriesInfoAdapter.fromJson(reader); mask = mask and 0x1.inv() }
                1 -> { episodes = nullableMapOfStringListOfEpisodeAdapter.fromJson(reader); mask = mask and 0x2.inv() }
                2 -> { seasons = nullableListOfSeasonAdapter.fromJson(reader); mask = mask and 0x4.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // -8 means bits 0 to 2 were all cleared, so every key was present. If only "info" was
        // read, the mask is -2, so the reflective path runs and episodes and seasons get their
        // null defaults.
        if (mask == -8) {
            return XtreamSeriesInfoResponse(info, episodes, seasons)
        }

        val constructor = this.constructorRef ?: XtreamSeriesInfoResponse::class.java.getDeclaredConstructor(
            SeriesInfo::class.java,
            Map::class.java,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter of the default-argument constructor.
        val instance = constructor.newInstance(info, episodes, seasons, mask, null)
        return instance as XtreamSeriesInfoResponse
    }

    override fun toJson(writer: JsonWriter, value_: XtreamSeriesInfoResponse?) {
        // Null is rejected rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("info")
        nullableSeriesInfoAdapter.toJson(writer, value_.info)
        writer.name("episodes")
        nullableMapOfStringListOfEpisodeAdapter.toJson(writer, value_.episodes)
        writer.name("seasons")
        nullableListOfSeasonAdapter.toJson(writer, value_.seasons)
        writer.endObject()
    }
}
