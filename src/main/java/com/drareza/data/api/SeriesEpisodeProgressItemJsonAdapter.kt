/*
 * Converts SeriesEpisodeProgressItem to and from JSON with Moshi. fromJson requires content_id,
 * rejects a null for the three numeric keys, ignores unknown keys, and records in a mask which
 * defaulted keys were read. With all four defaulted keys present it calls the constructor
 * directly. Otherwise it hands the mask to the defaults constructor, which is looked up once by
 * reflection and cached, so missing keys take the class defaults. toJson writes all five keys.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SeriesEpisodeProgressItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SeriesEpisodeProgressItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("content_id", "position_ms",
        "duration_ms", "progress_percent", "last_watched_at")

    /**
     * If this adapter returns null for content_id, the branch in fromJson throws instead of
     * storing it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "contentId")

    /**
     * Long::class.java is the primitive long, which matches the non-null Long properties. One
     * adapter reads both position_ms and duration_ms.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "positionMs")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
        "progressPercent")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "lastWatchedAt")

    @Volatile
    private var constructorRef: Constructor<SeriesEpisodeProgressItem>? = null

    /**
     * The capacity 47 is the exact result length: a 21-character prefix, a 25-character class name
     * and the closing parenthesis.
     */
    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("SeriesEpisodeProgressItem").append(')') }

    override fun fromJson(reader: JsonReader): SeriesEpisodeProgressItem {
        var contentId: String? = null
        // These locals start at placeholder values rather than null because the reflective call
        // unboxes them into long and double parameters and would fail on null. When a key is
        // absent, its set mask bit makes the constructor use the real default instead.
        var positionMs: Long? = 0L
        var durationMs: Long? = 0L
        var progressPercent: Double? = 0.0
        var lastWatchedAt: Long? = null
        // Bits 1 to 4 track position_ms, duration_ms, progress_percent and last_watched_at. Bit 0
        // belongs to content_id, which has no default and is never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null fails here, while a missing content_id is caught only after the
                // whole object is read, through missingProperty below.
                0 -> contentId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("contentId", "content_id", reader)
                // A JSON null for this key or the next two is rejected rather than replaced by the
                // default.
                1 -> {
                    positionMs = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("positionMs", "position_ms", reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    durationMs = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("durationMs", "duration_ms", reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    progressPercent = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("progressPercent", "progress_percent",
                            reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    lastWatchedAt = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFE1 is -1 with bits 1 to 4 cleared, meaning all four defaulted keys were read.
        // For example, without duration_ms bit 2 stays set, the mask is 0xFFFFFFE5, and the
        // reflective path supplies the default. The !! below never throws, because these locals
        // start non-null and only receive non-null values.
        return if (mask0 == 0xFFFFFFE1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            SeriesEpisodeProgressItem(
                contentId = contentId ?: throw Util.missingProperty("contentId", "content_id",
                    reader),
                positionMs = positionMs!!,
                durationMs = durationMs!!,
                progressPercent = progressPercent!!,
                lastWatchedAt = lastWatchedAt
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SeriesEpisodeProgressItem> = this.constructorRef ?:
                SeriesEpisodeProgressItem::class.java.getDeclaredConstructor(String::class.java,
                    Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType, Long::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            // The parameter types are String, long, long, double and boxed Long, then the Int mask
            // and the marker. content_id is checked while the arguments are evaluated, so a
            // missing key throws before the constructor runs.
            localConstructor.newInstance(
                contentId ?: throw Util.missingProperty("contentId", "content_id", reader),
                positionMs,
                durationMs,
                progressPercent,
                lastWatchedAt,
                mask0,
                /*DefaultConstructorMarker*/null
            )
        }
    }

    /**
     * Writes all five keys in declaration order; last_watched_at is the only one that can be null.
     */
    override fun toJson(writer: JsonWriter, value_: SeriesEpisodeProgressItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content_id")
        stringAdapter.toJson(writer, value_.contentId)
        writer.name("position_ms")
        longAdapter.toJson(writer, value_.positionMs)
        writer.name("duration_ms")
        longAdapter.toJson(writer, value_.durationMs)
        writer.name("progress_percent")
        doubleAdapter.toJson(writer, value_.progressPercent)
        writer.name("last_watched_at")
        nullableLongAdapter.toJson(writer, value_.lastWatchedAt)
        writer.endObject()
    }
}
