/*
 * Converts Episode objects to and from JSON with Moshi, mapping snake_case keys such as
 * episode_num to the Kotlin properties. fromJson matches each key against the options table and
 * hands its value to a per-type adapter that was resolved once from the Moshi instance. It also
 * records in a bit mask which optional keys it saw. It then builds Episode directly when all
 * optional keys appeared, or through a cached reflective default-arguments constructor so that
 * absent keys fall back to Episode's defaults.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [Episode].
 */
class EpisodeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Episode>() {
    /**
     * The order here must match the when branches in fromJson, since selectName returns a key's
     * index in this list; reordering the list means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "episode_num",
        "title",
        "container_extension",
        "plot",
        "duration",
        "duration_secs",
        "info",
        "links",
    )
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "episodeNum")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")
    /**
     * Uses the boxed Integer type so durationSecs can be read as null, unlike intAdapter, which
     * serves the required episodeNum.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "durationSecs")
    private val nullableEpisodeInfoAdapter: JsonAdapter<EpisodeInfo?> =
        moshi.adapter(EpisodeInfo::class.java, emptySet(), "info")
    private val nullableEpisodeLinksAdapter: JsonAdapter<EpisodeLinks?> =
        moshi.adapter(EpisodeLinks::class.java, emptySet(), "links")

    @Volatile
    private var constructorRef: Constructor<Episode>? = null

    override fun toString(): String =
        buildString(29) { append("GeneratedJsonAdapter(").append("Episode").append(')') }

    override fun fromJson(reader: JsonReader): Episode {
        var id: String? = null
        var episodeNum: Int? = null
        var title: String? = null
        var containerExtension: String? = null
        var plot: String? = null
        var duration: String? = null
        var durationSecs: Int? = null
        var info: EpisodeInfo? = null
        var links: EpisodeLinks? = null
        // Starts with every bit set, and each optional key that is read clears its own bit (title
        // is bit 2, links is bit 8). Any bit still set tells the default-arguments constructor to
        // use that parameter's default.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are dropped along with their values, so extra fields never make
                    // parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    // A present but null id fails here, while a missing id is only detected after
                    // the object ends. A repeated key simply overwrites the earlier value.
                    if (id == null) throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    episodeNum = intAdapter.fromJson(reader)
                    if (episodeNum == null) throw Util.unexpectedNull("episodeNum", "episode_num", reader)
                }
                2 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null
                    // overrides any default for title.
                    mask = mask and -5
                }
                3 -> {
                    containerExtension = nullableStringAdapter.fromJson(reader)
                    mask = mask and -9
                }
                4 -> {
                    plot = nullableStringAdapter.fromJson(reader)
                    mask = mask and -17
                }
                5 -> {
                    duration = nullableStringAdapter.fromJson(reader)
                    mask = mask and -33
                }
                6 -> {
                    durationSecs = nullableIntAdapter.fromJson(reader)
                    mask = mask and -65
                }
                7 -> {
                    info = nullableEpisodeInfoAdapter.fromJson(reader)
                    mask = mask and -129
                }
                8 -> {
                    links = nullableEpisodeLinksAdapter.fromJson(reader)
                    mask = mask and -257
                }
            }
        }
        reader.endObject()

        // -509 is -1 with bits 2 to 8 cleared (4+8+16+32+64+128+256 = 508), which means all seven
        // optional keys appeared and the ordinary constructor can be called. For example, an
        // object with only id, episode_num and title leaves the mask at -5 and takes the
        // reflective path below.
        if (mask == -509) {
            return Episode(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                episodeNum = episodeNum ?: throw Util.missingProperty("episodeNum", "episode_num", reader),
                title = title,
                containerExtension = containerExtension,
                plot = plot,
                duration = duration,
                durationSecs = durationSecs,
                info = info,
                links = links,
            )
        }

        // The signature has a tenth String parameter after links, followed by the Int mask and the
        // marker type. fromJson passes null for that String and leaves its mask bit set, so
        // Episode's default for it applies.
        val localConstructor = this.constructorRef ?: Episode::class.java.getDeclaredConstructor(
            String::class.java,
            Int::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaObjectType,
            EpisodeInfo::class.java,
            EpisodeLinks::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { this.constructorRef = it }

        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            episodeNum ?: throw Util.missingProperty("episodeNum", "episode_num", reader),
            title,
            containerExtension,
            plot,
            duration,
            durationSecs,
            info,
            links,
            null,
            mask,
            null,
        )
    }

    /**
     * Writes the nine keys in the same order as the options table. A null Episode is rejected, so
     * callers that need null support must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: Episode?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("episode_num")
        intAdapter.toJson(writer, value_.episodeNum)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("container_extension")
        nullableStringAdapter.toJson(writer, value_.containerExtension)
        writer.name("plot")
        nullableStringAdapter.toJson(writer, value_.plot)
        writer.name("duration")
        nullableStringAdapter.toJson(writer, value_.duration)
        writer.name("duration_secs")
        nullableIntAdapter.toJson(writer, value_.durationSecs)
        writer.name("info")
        nullableEpisodeInfoAdapter.toJson(writer, value_.info)
        writer.name("links")
        nullableEpisodeLinksAdapter.toJson(writer, value_.links)
        writer.endObject()
    }

}
