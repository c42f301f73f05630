/*
 * Reads and writes B2CEpisode as JSON with Moshi, delegating each field to a typed adapter built
 * once in the constructor. fromJson matches keys against a fixed option list, skips unknown keys
 * and records which optional keys appeared in a bit mask. It then calls either the primary
 * constructor or a cached reflective default-arguments constructor. toJson writes every field back
 * under its JSON name.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class B2CEpisodeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<B2CEpisode>() {
    /**
     * Order matters: selectName returns the index into this list, so the when branches 0 to 7 must
     * match these positions.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "episode_num", "title", "added", "season", "container_extension", "info", "links")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "episodeNum")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "season")

    private val nullableEpisodeInfoAdapter: JsonAdapter<EpisodeInfo?> = moshi.adapter(EpisodeInfo::class.java, emptySet(), "info")

    private val nullableEpisodeLinksAdapter: JsonAdapter<EpisodeLinks?> = moshi.adapter(EpisodeLinks::class.java, emptySet(), "links")

    /**
     * Filled on first use by fromJson when some optional key was absent; volatile so a value
     * written by one thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<B2CEpisode>? = null

    override fun toString(): String = "GeneratedJsonAdapter(B2CEpisode)"

    override fun fromJson(reader: JsonReader): B2CEpisode? {
        // Starts with all bits set; reading an optional key clears its bit (title is bit 2 up to
        // links at bit 7), and a bit still set later tells the constructor to use that parameter's
        // default.
        var mask0 = -1
        var id: String? = null
        var episodeNum: Int? = null
        var title: String? = null
        var added: String? = null
        var season: Int? = null
        var containerExtension: String? = null
        var info: EpisodeInfo? = null
        var links: EpisodeLinks? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are skipped together with their values, so extra fields
                    // are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    // An explicit JSON null for id fails here with unexpectedNull, while a missing
                    // id fails later with missingProperty.
                    if (id == null) throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    episodeNum = intAdapter.fromJson(reader)
                    if (episodeNum == null) throw Util.unexpectedNull("episodeNum", "episode_num", reader)
                }
                2 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    // An explicit null still clears the bit, so title is passed as null rather
                    // than defaulted; both give null here.
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    added = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    season = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    containerExtension = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    info = nullableEpisodeInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    links = nullableEpisodeLinksAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
            }
        }
        reader.endObject()
        // -253 is the mask with bits 2 to 7 cleared (252 = 4+8+16+32+64+128), meaning every
        // optional key appeared, so the primary constructor is called directly.
        if (mask0 == -253) {
            @Suppress("UNCHECKED_CAST")
            return B2CEpisode(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                episodeNum = episodeNum ?: throw Util.missingProperty("episodeNum", "episode_num", reader),
                title = title,
                added = added,
                season = season,
                containerExtension = containerExtension,
                info = info,
                links = links
            )
        }
        var constructorRef: Constructor<B2CEpisode>? = this.constructorRef
        if (constructorRef == null) {
            // The eight fields, then the Int mask and the marker type, are the shape of Kotlin's
            // synthetic constructor for default arguments.
            constructorRef = B2CEpisode::class.java.getDeclaredConstructor(String::class.java,
                               Int::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaObjectType,
                               String::class.java, EpisodeInfo::class.java, EpisodeLinks::class.java, Int::class.javaPrimitiveType,
                               Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructorRef
        }
        // Example: if only id and episode_num were present, mask stays -1 and every optional
        // parameter takes its default of null, including containerExtension.
        val result = constructorRef.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            episodeNum ?: throw Util.missingProperty("episodeNum", "episode_num", reader),
            title,
            added,
            season,
            containerExtension,
            info,
            links,
            mask0,
            null
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value_: B2CEpisode?) {
        if (value_ == null) { throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        // Keys are written in declared order, each through the same adapter used for reading.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("episode_num")
        intAdapter.toJson(writer, value_.episodeNum)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("added")
        nullableStringAdapter.toJson(writer, value_.added)
        writer.name("season")
        nullableIntAdapter.toJson(writer, value_.season)
        writer.name("container_extension")
        nullableStringAdapter.toJson(writer, value_.containerExtension)
        writer.name("info")
        nullableEpisodeInfoAdapter.toJson(writer, value_.info)
        writer.name("links")
        nullableEpisodeLinksAdapter.toJson(writer, value_.links)
        writer.endObject()
    }
}
