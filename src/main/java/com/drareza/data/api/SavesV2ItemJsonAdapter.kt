/*
 * Converts SavesV2Item to and from JSON objects with Moshi, mapping 25 snake_case keys onto its
 * properties. fromJson walks the object's keys and decodes each known one with one of three shared
 * nullable adapters. For each key it reads, it clears that key's bit in a 32-bit mask, and it
 * skips unknown keys. When every key was seen it calls the Kotlin constructor directly; otherwise
 * it passes the mask to the defaults constructor, which it looks up once by reflection and caches,
 * so absent keys take the class defaults. toJson writes the same 25 keys in the same order.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SavesV2ItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SavesV2Item>() {
    /**
     * selectName returns a key's index in this list, or -1 for any other key. That index picks the
     * when branch in fromJson and equals the mask bit the branch clears, so this order, the
     * branches, the bits and the constructor's parameter order must stay in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "content_id", "tmdb_id",
        "title", "name", "image_url", "position_ms", "duration_ms", "last_watched_at", "stream_url",
        "container_ext", "row_version", "updated_at", "series_id", "season_number", "episode_number",
        "linear_id", "fast_id", "event_id", "content_type", "channel_id", "event_title", "starts_at",
        "ends_at", "remind_at")

    /**
     * This one adapter serves every String field; the last argument only names the field in a
     * lookup error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "id")

    /**
     * The boxed Integer type (javaObjectType) lets a JSON null decode to null instead of failing.
     * tmdb_id, season_number and episode_number share this adapter.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "tmdbId")

    /**
     * It is boxed for the same reason as the Int adapter, and it is shared by position_ms,
     * duration_ms and row_version.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "positionMs")

    @Volatile
    private var constructorRef: Constructor<SavesV2Item>? = null

    /**
     * The capacity 33 is the exact length of the result: 21 characters of prefix, 11 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("SavesV2Item").append(')') }

    override fun fromJson(reader: JsonReader): SavesV2Item {
        // Every field starts null and stays null if its key is absent. The mask, not the null,
        // records absence, so an explicit JSON null is passed through as null, while a missing key
        // gets the class default.
        var id: String? = null
        var contentId: String? = null
        var tmdbId: Int? = null
        var title: String? = null
        var name: String? = null
        var imageUrl: String? = null
        var positionMs: Long? = null
        var durationMs: Long? = null
        var lastWatchedAt: String? = null
        var streamUrl: String? = null
        var containerExt: String? = null
        var rowVersion: Long? = null
        var updatedAt: String? = null
        var seriesId: String? = null
        var seasonNumber: Int? = null
        var episodeNumber: Int? = null
        var linearId: String? = null
        var fastId: String? = null
        var eventId: String? = null
        var contentType: String? = null
        var channelId: String? = null
        var eventTitle: String? = null
        var startsAt: String? = null
        var endsAt: String? = null
        var remindAt: String? = null
        // A set bit i means parameter i was not read and should take its default. Starting at -1
        // sets all 32 bits, and each branch clears its own bit; for example, reading only id and
        // tmdb_id gives -1 and 0xFFFFFFFE and 0xFFFFFFFB = 0xFFFFFFFA.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A key not in options is dropped together with its value, so extra members in
                    // the payload do not stop decoding.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If a key repeats, the later value overwrites the earlier one; its bit is
                    // already clear, so clearing it again changes nothing.
                    id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    contentId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    tmdbId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    positionMs = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFBF.toInt()
                }
                7 -> {
                    durationMs = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    lastWatchedAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFEFF.toInt()
                }
                9 -> {
                    streamUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFDFF.toInt()
                }
                10 -> {
                    containerExt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFBFF.toInt()
                }
                11 -> {
                    rowVersion = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFF7FF.toInt()
                }
                12 -> {
                    updatedAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFEFFF.toInt()
                }
                13 -> {
                    seriesId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFDFFF.toInt()
                }
                14 -> {
                    seasonNumber = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFBFFF.toInt()
                }
                15 -> {
                    episodeNumber = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF7FFF.toInt()
                }
                16 -> {
                    linearId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFEFFFF.toInt()
                }
                17 -> {
                    fastId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFDFFFF.toInt()
                }
                18 -> {
                    eventId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFBFFFF.toInt()
                }
                19 -> {
                    contentType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFF7FFFF.toInt()
                }
                20 -> {
                    channelId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFEFFFFF.toInt()
                }
                21 -> {
                    eventTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFDFFFFF.toInt()
                }
                22 -> {
                    startsAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFBFFFFF.toInt()
                }
                23 -> {
                    endsAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFF7FFFFF.toInt()
                }
                24 -> {
                    remindAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFEFFFFFF.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFE000000 is the mask once bits 0 to 24 are all cleared, with the unused bits 25 to 31
        // still set. Any missing key leaves its bit set; for example, no remind_at gives
        // 0xFF000000 and takes the reflective branch.
        return if (mask0 == 0xFE000000.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            SavesV2Item(
                id = id,
                contentId = contentId,
                tmdbId = tmdbId,
                title = title,
                name = name,
                imageUrl = imageUrl,
                positionMs = positionMs,
                durationMs = durationMs,
                lastWatchedAt = lastWatchedAt,
                streamUrl = streamUrl,
                containerExt = containerExt,
                rowVersion = rowVersion,
                updatedAt = updatedAt,
                seriesId = seriesId,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                linearId = linearId,
                fastId = fastId,
                eventId = eventId,
                contentType = contentType,
                channelId = channelId,
                eventTitle = eventTitle,
                startsAt = startsAt,
                endsAt = endsAt,
                remindAt = remindAt
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SavesV2Item> = this.constructorRef ?:
                SavesV2Item::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, Int::class.javaObjectType,
                    String::class.java, String::class.java, String::class.java, Long::class.javaObjectType,
                    Long::class.javaObjectType, String::class.java, String::class.java,
                    String::class.java, Long::class.javaObjectType, String::class.java,
                    String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // The lookup above asks for the 25 property types in declaration order, then an Int
            // mask and the marker type. With mask0, the constructor uses the class default for
            // every set bit and ignores the null passed in that slot. Adding a property means
            // updating options, adding a local and a branch with the next bit, and changing this
            // type list, both constructor calls and the all-present constant. Reflection wraps any
            // exception the constructor throws in InvocationTargetException.
            localConstructor.newInstance(
                id,
                contentId,
                tmdbId,
                title,
                name,
                imageUrl,
                positionMs,
                durationMs,
                lastWatchedAt,
                streamUrl,
                containerExt,
                rowVersion,
                updatedAt,
                seriesId,
                seasonNumber,
                episodeNumber,
                linearId,
                fastId,
                eventId,
                contentType,
                channelId,
                eventTitle,
                startsAt,
                endsAt,
                remindAt,
                mask0,
                /*DefaultConstructorMarker*/null
            )
        }
    }

    /**
     * Writes every property, null ones included, in options order. If the JsonWriter has
     * serializeNulls off, Moshi drops the name of a null member too, so the output can hold fewer
     * than 25 keys.
     */
    override fun toJson(writer: JsonWriter, value_: SavesV2Item?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("content_id")
        nullableStringAdapter.toJson(writer, value_.contentId)
        writer.name("tmdb_id")
        nullableIntAdapter.toJson(writer, value_.tmdbId)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("position_ms")
        nullableLongAdapter.toJson(writer, value_.positionMs)
        writer.name("duration_ms")
        nullableLongAdapter.toJson(writer, value_.durationMs)
        writer.name("last_watched_at")
        nullableStringAdapter.toJson(writer, value_.lastWatchedAt)
        writer.name("stream_url")
        nullableStringAdapter.toJson(writer, value_.streamUrl)
        writer.name("container_ext")
        nullableStringAdapter.toJson(writer, value_.containerExt)
        writer.name("row_version")
        nullableLongAdapter.toJson(writer, value_.rowVersion)
        writer.name("updated_at")
        nullableStringAdapter.toJson(writer, value_.updatedAt)
        writer.name("series_id")
        nullableStringAdapter.toJson(writer, value_.seriesId)
        writer.name("season_number")
        nullableIntAdapter.toJson(writer, value_.seasonNumber)
        writer.name("episode_number")
        nullableIntAdapter.toJson(writer, value_.episodeNumber)
        writer.name("linear_id")
        nullableStringAdapter.toJson(writer, value_.linearId)
        writer.name("fast_id")
        nullableStringAdapter.toJson(writer, value_.fastId)
        writer.name("event_id")
        nullableStringAdapter.toJson(writer, value_.eventId)
        writer.name("content_type")
        nullableStringAdapter.toJson(writer, value_.contentType)
        writer.name("channel_id")
        nullableStringAdapter.toJson(writer, value_.channelId)
        writer.name("event_title")
        nullableStringAdapter.toJson(writer, value_.eventTitle)
        writer.name("starts_at")
        nullableStringAdapter.toJson(writer, value_.startsAt)
        writer.name("ends_at")
        nullableStringAdapter.toJson(writer, value_.endsAt)
        writer.name("remind_at")
        nullableStringAdapter.toJson(writer, value_.remindAt)
        writer.endObject()
    }
}
