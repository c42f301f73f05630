/*
 * Converts ProgressItem objects to and from JSON objects keyed by snake_case names. fromJson reads
 * keys in any order into locals and records in a bitmask which defaulted properties appeared. It
 * then builds the object through the primary constructor when all of them appeared, or otherwise
 * through a default-arguments constructor looked up by reflection and cached in constructorRef.
 * toJson writes all fourteen keys in declared order, using the same delegate adapters that the
 * Moshi instance supplied once at construction.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProgressItemJsonAdapter(moshi: Moshi) : JsonAdapter<ProgressItem>() {

    /**
     * The position of each name here is the index selectName returns, so this order must match the
     * when branches in fromJson and the mask bit each branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "content_type",
        "content_id",
        "series_id",
        "position_ms",
        "duration_ms",
        "progress_percent",
        "name",
        "image_url",
        "last_watched_at",
        "is_dismissed",
        "row_version",
        "tmdb_id",
        "season_number",
        "episode_number"
    )
    /**
     * One delegate per Kotlin type and nullability is shared by every property of that shape; the
     * trailing name argument labels only one of them.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "contentType"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "contentId"
    )
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java, emptySet(), "positionMs"
    )
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType, emptySet(), "durationMs"
    )
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType, emptySet(), "progressPercent"
    )
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, emptySet(), "seasonNumber"
    )

    /**
     * Filled on the first read that lacks some optional key and reused afterwards; volatile so a
     * reference written by one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<ProgressItem>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ProgressItem").append(')')
    }

    /**
     * Throws if content_type is absent or null, or if position_ms or row_version is explicitly
     * null; absent optional keys fall back to the data class defaults.
     */
    override fun fromJson(reader: JsonReader): ProgressItem {
        reader.beginObject()
        var contentType: String? = null
        var contentId: String? = null
        var seriesId: String? = null
        var positionMs = 0L
        var durationMs: Long? = null
        var progressPercent: Double? = null
        var name: String? = null
        var imageUrl: String? = null
        var lastWatchedAt: Long? = null
        var isDismissed: String? = null
        var rowVersion = 0L
        var tmdbId: String? = null
        var seasonNumber: Int? = null
        var episodeNumber: Int? = null
        // One bit per defaulted property; a cleared bit means the value was read from JSON
        var mask = -1
        while (reader.hasNext()) {
            // An unknown key yields -1, whose name and value are skipped, so extra backend fields
            // are ignored; a repeated key overwrites the earlier value and its mask bit simply
            // stays cleared.
            when (reader.selectName(options)) {
                0 -> {
                    contentType = stringAdapter.fromJson(reader)
                    if (contentType == null) throw Util.unexpectedNull("contentType", "content_type", reader)
                }
                1 -> { contentId = nullableStringAdapter.fromJson(reader); mask = mask and 2.inv() }
                2 -> { seriesId = nullableStringAdapter.fromJson(reader); mask = mask and 4.inv() }
                // A missing position_ms keeps its default, but a JSON null is rejected rather than
                // read as 0.
                3 -> {
                    positionMs = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("positionMs", "position_ms", reader)
                    mask = mask and 8.inv()
                }
                4 -> { durationMs = nullableLongAdapter.fromJson(reader); mask = mask and 16.inv() }
                5 -> { progressPercent = nullableDoubleAdapter.fromJson(reader); mask = mask and 32.inv() }
                6 -> { name = nullableStringAdapter.fromJson(reader); mask = mask and 64.inv() }
                7 -> { imageUrl = nullableStringAdapter.fromJson(reader); mask = mask and 128.inv() }
                8 -> { lastWatchedAt = nullableLongAdapter.fromJson(reader); mask = mask and 256.inv() }
                9 -> { isDismissed = nullableStringAdapter.fromJson(reader); mask = mask and 512.inv() }
                10 -> {
                    rowVersion = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("rowVersion", "row_version", reader)
                    mask = mask and 1024.inv()
                }
                11 -> { tmdbId = nullableStringAdapter.fromJson(reader); mask = mask and 2048.inv() }
                12 -> { seasonNumber = nullableIntAdapter.fromJson(reader); mask = mask and 4096.inv() }
                13 -> { episodeNumber = nullableIntAdapter.fromJson(reader); mask = mask and 8192.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // All optional properties present: call the primary constructor directly
        if (mask == -16383) {
            // Bits 1 through 13 sum to 16382, so with every optional key read the mask is -1 -
            // 16382 = -16383; only bit 0, which belongs to the required contentType, stays set.
            return ProgressItem(
                contentType = contentType ?: throw Util.missingProperty("contentType", "content_type", reader),
                contentId = contentId,
                seriesId = seriesId,
                positionMs = positionMs,
                durationMs = durationMs,
                progressPercent = progressPercent,
                name = name,
                imageUrl = imageUrl,
                lastWatchedAt = lastWatchedAt,
                isDismissed = isDismissed,
                rowVersion = rowVersion,
                tmdbId = tmdbId,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber
            )
        }

        // Example: a body with only content_type and position_ms leaves mask = -1 and 8.inv() =
        // -9, so this path runs and the constructor is told to use defaults for every other
        // property.
        var ctor = constructorRef
        if (ctor == null) {
            // The types mirror the constructor's parameters in order: the primitive class for
            // non-null Longs, boxed classes for nullable ones, then an Int for the mask and the
            // marker type that selects the default-arguments overload.
            val params: Array<Class<*>?> = arrayOf(
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.java,
                Long::class.javaObjectType,
                Double::class.javaObjectType,
                String::class.java,
                String::class.java,
                Long::class.javaObjectType,
                String::class.java,
                Long::class.java,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            ctor = ProgressItem::class.java.getDeclaredConstructor(*params)
            constructorRef = ctor
        }
        // Kotlin's default-arguments constructor uses the declared default for each parameter
        // whose mask bit is set and ignores the value passed for it; the final null fills the
        // marker parameter.
        return ctor!!.newInstance(
            contentType ?: throw Util.missingProperty("contentType", "content_type", reader),
            contentId,
            seriesId,
            positionMs,
            durationMs,
            progressPercent,
            name,
            imageUrl,
            lastWatchedAt,
            isDismissed,
            rowVersion,
            tmdbId,
            seasonNumber,
            episodeNumber,
            mask,
            null
        )
    }

    /**
     * Writes every property, including nulls for unset optional values; whether those nulls appear
     * in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: ProgressItem?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("content_type")
        stringAdapter.toJson(writer, value_.contentType)
        writer.name("content_id")
        nullableStringAdapter.toJson(writer, value_.contentId)
        writer.name("series_id")
        nullableStringAdapter.toJson(writer, value_.seriesId)
        writer.name("position_ms")
        longAdapter.toJson(writer, value_.positionMs)
        writer.name("duration_ms")
        nullableLongAdapter.toJson(writer, value_.durationMs)
        writer.name("progress_percent")
        nullableDoubleAdapter.toJson(writer, value_.progressPercent)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("last_watched_at")
        nullableLongAdapter.toJson(writer, value_.lastWatchedAt)
        writer.name("is_dismissed")
        nullableStringAdapter.toJson(writer, value_.isDismissed)
        writer.name("row_version")
        longAdapter.toJson(writer, value_.rowVersion)
        writer.name("tmdb_id")
        nullableStringAdapter.toJson(writer, value_.tmdbId)
        writer.name("season_number")
        nullableIntAdapter.toJson(writer, value_.seasonNumber)
        writer.name("episode_number")
        nullableIntAdapter.toJson(writer, value_.episodeNumber)
        writer.endObject()
    }
}
