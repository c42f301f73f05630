/*
 * Converts CacheInfo to and from a JSON object with keys "cached", "cache_key", "cached_at" and
 * "ttl". It uses a Boolean, a nullable String, a nullable Long and a nullable Int adapter from the
 * shared Moshi instance. fromJson records each key it reads in a bit mask and rejects a null
 * "cached". It then calls the constructor directly when all four keys were present, or uses a
 * cached reflective constructor that lets absent properties take their defaults. toJson writes the
 * four keys in declaration order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class CacheInfoJsonAdapter(moshi: Moshi) : JsonAdapter<CacheInfo>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("cached", "cache_key", "cached_at", "ttl")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "cached")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "cacheKey")
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "cachedAt")
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "ttl")

    @Volatile
    private var constructorRef: java.lang.reflect.Constructor<CacheInfo>? = null

    override fun toString(): String = buildString(31) { append("GeneratedJsonAdapter(CacheInfo)") }

    override fun fromJson(reader: JsonReader): CacheInfo {
        // Starts as false; a JSON null for "cached" throws at the read, so cached!! below cannot
        // see null.
        var cached: Boolean? = false
        var cacheKey: String? = null
        var cachedAt: Long? = null
        var ttl: Int? = null
        // Each property read clears its bit; bits still set fall back to constructor defaults.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    cached = booleanAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull("cached", "cached", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    cacheKey = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    cachedAt = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    ttl = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -16 means the low four bits are all cleared; e.g. {"cached":true,"ttl":60} gives -1 & ~1
        // & ~8 = -10, so the reflective path runs and cacheKey and cachedAt take their constructor
        // defaults.
        if (mask0 == -16) {
            return CacheInfo(cached = cached!!, cacheKey = cacheKey, cachedAt = cachedAt, ttl = ttl)
        }

        // Parameter types must match the Kotlin default-argument constructor: primitive boolean
        // for the non-null flag, boxed Long and Integer for the nullable fields, then the int mask
        // and the marker.
        val localConstructor = constructorRef ?: CacheInfo::class.java
            .getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                String::class.java,
                java.lang.Long::class.java,
                java.lang.Integer::class.java,
                Int::class.javaPrimitiveType,
                com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            .also { constructorRef = it }

        @Suppress("UNCHECKED_CAST")
        return localConstructor.newInstance(
            cached, cacheKey, cachedAt, ttl, mask0, null
        ) as CacheInfo
    }

    /**
     * Throws for a null CacheInfo; writing null requires the adapter to be wrapped with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: CacheInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cached")
        booleanAdapter.toJson(writer, value_.cached)

        writer.name("cache_key")
        nullableStringAdapter.toJson(writer, value_.cacheKey)

        writer.name("cached_at")
        nullableLongAdapter.toJson(writer, value_.cachedAt)

        writer.name("ttl")
        nullableIntAdapter.toJson(writer, value_.ttl)

        writer.endObject()
    }
}
