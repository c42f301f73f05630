/*
 * Converts SaveProgressResponse to and from JSON with Moshi. fromJson reads the object field by
 * field, matching names against an options table and delegating each value to a typed adapter. It
 * records which optional fields were present in a bitmask, then builds the object directly or
 * through a cached reflective constructor that fills in defaults. toJson writes all seven fields
 * under the same snake_case names. The cached constructor is shared by every call on one adapter
 * instance.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SaveProgressResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SaveProgressResponse>() {
    /**
     * Filled the first time a field is absent. Volatile makes a write from one thread visible to
     * the others; a race can only repeat the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SaveProgressResponse>? = null

    /**
     * The index selectName returns follows this order: 0 is success and 6 is new_profile_version.
     * The when branches below depend on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "conflict", "reason", "server_position_ms", "server_last_watched_at", "row_version", "new_profile_version")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "success")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "reason")
    /**
     * The boxed Long type lets a JSON null come back as Kotlin null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "serverPositionMs")

    override fun toString(): String = "GeneratedJsonAdapter(SaveProgressResponse)"

    override fun fromJson(reader: JsonReader): SaveProgressResponse {
        reader.beginObject()
        // All bits start set, and each optional field read clears its own bit: conflict 2, reason
        // 4, server_position_ms 8, server_last_watched_at 16, row_version 32, new_profile_version
        // 64. success has no bit because it is required.
        var mask = -1
        var success: Boolean? = null
        // A placeholder only. If conflict is absent its bit stays set, and the constructor's
        // default replaces this value.
        var conflict = false
        var reason: String? = null
        var serverPositionMs: Long? = null
        var serverLastWatchedAt: Long? = null
        var rowVersion: Long? = null
        var newProfileVersion: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown name is skipped together with its value, so extra server fields
                    // do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for success or conflict throws here rather than counting
                // as absent.
                0 -> { success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader) }
                1 -> { conflict = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("conflict", "conflict", reader); mask = mask and 2.inv() }
                2 -> { reason = nullableStringAdapter.fromJson(reader); mask = mask and 4.inv() }
                3 -> { serverPositionMs = nullableLongAdapter.fromJson(reader); mask = mask and 8.inv() }
                4 -> { serverLastWatchedAt = nullableLongAdapter.fromJson(reader); mask = mask and 16.inv() }
                5 -> { rowVersion = nullableLongAdapter.fromJson(reader); mask = mask and 32.inv() }
                6 -> { newProfileVersion = nullableLongAdapter.fromJson(reader); mask = mask and 64.inv() }
            }
        }
        reader.endObject()
        // -127 is -1 with bits 2 to 64 cleared (-1 - 126), meaning all six optional fields were
        // read. If only reason is missing, the mask is -123 and the default path below runs.
        if (mask == -127) {
            return SaveProgressResponse((success ?: throw Util.missingProperty("success", "success", reader)), conflict, reason, serverPositionMs, serverLastWatchedAt, rowVersion, newProfileVersion)
        }
        var ctor = constructorRef
        if (ctor == null) {
            // The extra int and marker parameters belong to the defaults constructor. The mask
            // passed as that int tells it which parameters to replace with their declared
            // defaults.
            ctor = SaveProgressResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java, Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            constructorRef = ctor
        }
        return ctor.newInstance(
            success ?: throw Util.missingProperty("success", "success", reader),
            conflict,
            reason,
            serverPositionMs,
            serverLastWatchedAt,
            rowVersion,
            newProfileVersion,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: SaveProgressResponse?) {
        // Null cannot be written directly; a nullable value needs the nullSafe wrapper.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success")
        // Every name is written, even when its value is null, so the output always carries all
        // seven keys.
        booleanAdapter.toJson(writer, value_.success)
        writer.name("conflict")
        booleanAdapter.toJson(writer, value_.conflict)
        writer.name("reason")
        nullableStringAdapter.toJson(writer, value_.reason)
        writer.name("server_position_ms")
        nullableLongAdapter.toJson(writer, value_.serverPositionMs)
        writer.name("server_last_watched_at")
        nullableLongAdapter.toJson(writer, value_.serverLastWatchedAt)
        writer.name("row_version")
        nullableLongAdapter.toJson(writer, value_.rowVersion)
        writer.name("new_profile_version")
        nullableLongAdapter.toJson(writer, value_.newProfileVersion)
        writer.endObject()
    }
}
