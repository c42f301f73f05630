/*
 * Converts EpgListing to and from JSON with Moshi, matching the twelve snake_case keys by position
 * in a fixed options table. fromJson reads keys in any order and tracks which ones appeared in a
 * bitmask. When all twelve appeared it calls the normal constructor. Otherwise it calls, through
 * reflection, the constructor Kotlin provides for default arguments, and it caches that
 * constructor after the first lookup. toJson writes all twelve keys in table order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EpgListingJsonAdapter(moshi: Moshi) : JsonAdapter<EpgListing>() {

    /**
     * The index of each name here is the branch number in fromJson and the bit it clears, so any
     * change must reorder the names, the branches and the masks together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "epg_id",
        "title",
        "lang",
        "start",
        "end",
        "description",
        "channel_id",
        "start_timestamp",
        "stop_timestamp",
        "has_archive",
        "now_playing"
    )
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "startTimestamp")
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "hasArchive")
    /**
     * Starts null and is filled on the first fromJson that lacks a key. If two threads make that
     * first call together, each does the lookup and stores the result.
     */
    @Volatile
    private var constructorRef: Constructor<EpgListing>? = null

    override fun toString(): String = buildString(32) { append("GeneratedJsonAdapter(EpgListing)") }

    override fun fromJson(reader: JsonReader): EpgListing? {
        reader.beginObject()
        // All bits start set; reading field i clears bit i, so a set bit means that key never
        // appeared.
        var mask = -1
        var id: String? = null
        var epgId: String? = null
        var title: String? = null
        var lang: String? = null
        var start: String? = null
        var end: String? = null
        var description: String? = null
        var channelId: String? = null
        var startTimestamp: Long? = null
        var stopTimestamp: Long? = null
        var hasArchive: Int? = null
        var nowPlaying: Int? = null

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null still clears the bit, so it counts as present with the
                    // value null.
                    id = nullableStringAdapter.fromJson(reader)
                    mask = mask and -2
                }
                1 -> {
                    epgId = nullableStringAdapter.fromJson(reader)
                    mask = mask and -3
                }
                2 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask = mask and -5
                }
                3 -> {
                    lang = nullableStringAdapter.fromJson(reader)
                    mask = mask and -9
                }
                4 -> {
                    start = nullableStringAdapter.fromJson(reader)
                    mask = mask and -17
                }
                5 -> {
                    end = nullableStringAdapter.fromJson(reader)
                    mask = mask and -33
                }
                6 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask = mask and -65
                }
                7 -> {
                    channelId = nullableStringAdapter.fromJson(reader)
                    mask = mask and -129
                }
                8 -> {
                    startTimestamp = nullableLongAdapter.fromJson(reader)
                    mask = mask and -257
                }
                9 -> {
                    stopTimestamp = nullableLongAdapter.fromJson(reader)
                    mask = mask and -513
                }
                10 -> {
                    hasArchive = nullableIntAdapter.fromJson(reader)
                    mask = mask and -1025
                }
                11 -> {
                    nowPlaying = nullableIntAdapter.fromJson(reader)
                    mask = mask and -2049
                }
            }
        }

        reader.endObject()
        // -4096 has bits 0 to 11 all clear, which means all twelve keys were read. If only "id"
        // and "title" appear, mask is -1 and -2 and -5, which is -6, so the else branch runs.
        return if (mask == -4096) {
            EpgListing(
                id = id,
                epgId = epgId,
                title = title,
                lang = lang,
                start = start,
                end = end,
                description = description,
                channelId = channelId,
                startTimestamp = startTimestamp,
                stopTimestamp = stopTimestamp,
                hasArchive = hasArchive,
                nowPlaying = nowPlaying
            )
        } else {
            // The parameters are the twelve field types, then a primitive int for the bitmask,
            // then the marker type that sets this constructor apart from the normal one.
            val constructor = this.constructorRef ?: EpgListing::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaObjectType,
                Long::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

            // Set bits in the mask tell the constructor to use the default for those parameters in
            // place of the values passed, and the final null fills the marker slot.
            constructor.newInstance(
                id,
                epgId,
                title,
                lang,
                start,
                end,
                description,
                channelId,
                startTimestamp,
                stopTimestamp,
                hasArchive,
                nowPlaying,
                mask,
                null
            )
        }
    }

    /**
     * A null listing throws here instead of writing JSON null; nullSafe() wraps the adapter to
     * allow that.
     */
    override fun toJson(writer: JsonWriter, value_: EpgListing?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Null fields go to the writer as null values, and the writer's null setting decides
        // whether their keys are kept.
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("epg_id")
        nullableStringAdapter.toJson(writer, value_.epgId)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("lang")
        nullableStringAdapter.toJson(writer, value_.lang)
        writer.name("start")
        nullableStringAdapter.toJson(writer, value_.start)
        writer.name("end")
        nullableStringAdapter.toJson(writer, value_.end)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("channel_id")
        nullableStringAdapter.toJson(writer, value_.channelId)
        writer.name("start_timestamp")
        nullableLongAdapter.toJson(writer, value_.startTimestamp)
        writer.name("stop_timestamp")
        nullableLongAdapter.toJson(writer, value_.stopTimestamp)
        writer.name("has_archive")
        nullableIntAdapter.toJson(writer, value_.hasArchive)
        writer.name("now_playing")
        nullableIntAdapter.toJson(writer, value_.nowPlaying)
        writer.endObject()
    }
}
