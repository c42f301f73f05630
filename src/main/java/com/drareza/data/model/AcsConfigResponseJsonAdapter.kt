/*
 * Converts AcsConfigResponse to and from JSON with Moshi. Reading streams the object's keys,
 * matches them against a fixed name table, and hands each value to a per-type delegate adapter. It
 * records which optional keys appeared in a bitmask. If every optional key was seen, it calls the
 * primary constructor directly. Otherwise it calls Kotlin's synthetic defaults constructor,
 * passing the mask so absent properties take their declared defaults. Writing emits all six keys
 * in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * 生成代码，对应 [AcsConfigResponse]
 */
class AcsConfigResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AcsConfigResponse>() {

    /**
     * The position of each name here is the index that selectName returns, so it must match the
     * branch numbers in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "config_version",
        "settings",
        "feature_flags",
        "server_time",
        "cache_ttl"
    )

    /**
     * The third argument only labels the property that the delegate is looked up for.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "configVersion")

    /**
     * One delegate serves both settings and feature_flags, since they share the same map type.
     */
    private val nullableMapAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Any::class.java
            ),
            emptySet(),
            "settings"
        )

    /**
     * javaObjectType asks for the boxed Long, so a JSON null decodes to null rather than failing.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "serverTime")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "cacheTtl")

    override fun fromJson(reader: JsonReader): AcsConfigResponse? {
        reader.beginObject()
        var successVal: Boolean? = null
        var configVersionVal: String? = null
        var settingsVal: Map<String, Any>? = null
        var featureFlagsVal: Map<String, Any>? = null
        var serverTimeVal: Long? = null
        var cacheTtlVal: Int? = null
        // Starts with all bits set. A set bit marks a constructor parameter still needing its
        // default; bit 1 is configVersion through bit 5 for cacheTtl.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> {
                    successVal = booleanAdapter.fromJson(reader)
                    if (successVal == null) {
                        // success is non-nullable, so an explicit JSON null is rejected here.
                        throw Util.unexpectedNull("success", "success", reader)
                    }
                }
                1 -> {
                    configVersionVal = nullableStringAdapter.fromJson(reader)
                    // Clears bit 1 even when the value read was null, because an explicit null
                    // still overrides the default.
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    settingsVal = nullableMapAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    featureFlagsVal = nullableMapAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    serverTimeVal = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    cacheTtlVal = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFDF.toInt()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFFC1 is -1 with bits 1–5 cleared, meaning every optional key appeared. For
        // example, if only settings came, the mask is 0xFFFFFFFB, and the defaults path below is
        // taken.
        if (mask == 0xFFFFFFC1.toInt()) {
            if (successVal == null) {
                throw Util.missingProperty("success", "success", reader)
            }
            return AcsConfigResponse(
                success = successVal,
                configVersion = configVersionVal,
                settings = settingsVal,
                featureFlags = featureFlagsVal,
                serverTime = serverTimeVal,
                cacheTtl = cacheTtlVal
            )
        }

        // Kotlin 带有默认值的情况
        val constructor = this.constructorRef ?: AcsConfigResponse::class.java
            .getDeclaredConstructor(
                Boolean::class.java,
                String::class.java,
                Map::class.java,
                Map::class.java,
                Long::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            .also { this.constructorRef = it }

        // Still needed on this path: the mask tracks only optional parameters, so a missing
        // success isn't reflected in it.
        if (successVal == null) {
            throw Util.missingProperty("success", "success", reader)
        }

        // The mask tells the synthetic constructor which parameters to replace with defaults. The
        // trailing null fills the default-constructor marker slot.
        return constructor.newInstance(
            successVal,
            configVersionVal,
            settingsVal,
            featureFlagsVal,
            serverTimeVal,
            cacheTtlVal,
            mask,
            null
        )
    }

    @Volatile
    private var constructorRef: Constructor<AcsConfigResponse>? = null

    override fun toJson(writer: JsonWriter, value_: AcsConfigResponse?) {
        // The non-null check is strict; nullable values must go through a nullSafe wrapper.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("config_version")
        nullableStringAdapter.toJson(writer, value_.configVersion)
        writer.name("settings")
        nullableMapAdapter.toJson(writer, value_.settings)
        writer.name("feature_flags")
        nullableMapAdapter.toJson(writer, value_.featureFlags)
        writer.name("server_time")
        nullableLongAdapter.toJson(writer, value_.serverTime)
        writer.name("cache_ttl")
        nullableIntAdapter.toJson(writer, value_.cacheTtl)
        writer.endObject()
    }

    /**
     * The capacity passed to buildString is the length of the fixed label.
     */
    override fun toString(): String = buildString(39) { append("GeneratedJsonAdapter(AcsConfigResponse)") }
}
