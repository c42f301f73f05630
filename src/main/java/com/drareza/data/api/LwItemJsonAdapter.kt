/*
 * Converts LwItem to and from a JSON object with the short keys id, type, tmdb, sid, t, s, e, pos,
 * dur and at. fromJson collects values into locals and keeps a bitmask of which of the eight
 * defaulted parameters appeared; id and type are required and throw if they are missing or null.
 * If all eight appeared, it calls the constructor directly; otherwise it looks up Kotlin's
 * default-argument constructor once, caches it and passes the mask so that absent fields take
 * their defaults. toJson writes all ten keys in declaration order.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LwItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LwItem>() {
    /**
     * selectName returns the position in this list, and the when in fromJson depends on that
     * order: id is 0 and at is 9.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "tmdb", "sid", "t",
        "s", "e", "pos", "dur", "at")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "tmdbId")

    /**
     * A boxed Int type lets season and episode hold JSON null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "season")

    /**
     * This primitive long adapter serves pos and dur; fromJson rejects a null result for either.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "pos")

    /**
     * The cached constructor is volatile, so one found on one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<LwItem>? = null

    /**
     * Capacity 28 equals the length of GeneratedJsonAdapter(LwItem): 21 + 6 + 1.
     */
    override fun toString(): String = buildString(28) {
            append("GeneratedJsonAdapter(").append("LwItem").append(')')
        }

    override fun fromJson(reader: JsonReader): LwItem {
        var id: String? = null
        var type: String? = null
        var tmdbId: String? = null
        var seriesId: String? = null
        var title: String? = null
        var season: Int? = null
        var episode: Int? = null
        // These start at 0L so the !! below cannot fail; when the key is absent, the mask makes
        // the constructor apply its own default instead.
        var pos: Long? = 0L
        var dur: Long? = 0L
        var at: String? = null
        // Bit n belongs to constructor parameter n. Bits 2 to 9 are cleared as their keys are
        // read, while bits 0 and 1 for id and type stay set.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // Keys that are not in options are skipped together with their values, so
                    // extra fields do not stop the parse.
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id","id",
                            reader)
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "type", reader)
                }
                2 -> {
                    tmdbId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    seriesId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    season = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    episode = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFBF.toInt()
                }
                7 -> {
                    pos = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pos", "pos",
                            reader)
                    mask = mask and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    dur = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dur", "dur",
                            reader)
                    mask = mask and 0xFFFFFEFF.toInt()
                }
                9 -> {
                    at = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFDFF.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFC03 keeps only bits 0, 1 and 10 upward set, so all eight optional keys were seen.
        // For example, {"id":"a","type":"b","pos":5} gives mask 0xFFFFFF7F, so the reflective path
        // runs with bits 2 to 6, 8 and 9 set and those fields default.
        if (mask == 0xFFFFFC03.toInt()) {
            // Every parameter with a default value was read, so the constructor is called directly
            return LwItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                tmdbId = tmdbId,
                seriesId = seriesId,
                title = title,
                season = season,
                episode = episode,
                pos = pos!!,
                dur = dur!!,
                at = at
            )
        } else {
            // The types must match LwItem's constructor exactly: nullable Ints are boxed and
            // non-null Longs are primitive, followed by the Int mask and the
            // DefaultConstructorMarker that Kotlin appends for default arguments.
            val localConstructor: Constructor<LwItem> =
                this.constructorRef ?: LwItem::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaObjectType, Int::class.javaObjectType, Long::class.java,
                    Long::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The constructor replaces the value of any field whose bit is still set with its
            // default; required fields are checked before the call.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                type ?: throw Util.missingProperty("type", "type", reader),
                tmdbId,
                seriesId,
                title,
                season,
                episode,
                pos,
                dur,
                at,
                mask,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Writing a null LwItem throws; use nullSafe for nullable values.
     */
    override fun toJson(writer: JsonWriter, value_: LwItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All ten keys are written in a fixed order; null optional fields appear as null or are
        // omitted according to the writer's serializeNulls flag.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("tmdb")
        nullableStringAdapter.toJson(writer, value_.tmdbId)
        writer.name("sid")
        nullableStringAdapter.toJson(writer, value_.seriesId)
        writer.name("t")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("s")
        nullableIntAdapter.toJson(writer, value_.season)
        writer.name("e")
        nullableIntAdapter.toJson(writer, value_.episode)
        writer.name("pos")
        longAdapter.toJson(writer, value_.pos)
        writer.name("dur")
        longAdapter.toJson(writer, value_.dur)
        writer.name("at")
        nullableStringAdapter.toJson(writer, value_.at)
        writer.endObject()
    }
}
