/*
 * Reads and writes AuthResponse JSON with the keys success, message and data, where data is a
 * nested UserInfo object. success is required and is rejected when null or missing, while message
 * and data may be null. fromJson uses a bit mask to track which of those two keys appeared. If
 * both did, it calls the constructor directly; otherwise it calls Kotlin's default-argument
 * constructor, found by reflection and cached in constructorRef, so the absent ones take their
 * declared defaults.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AuthResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AuthResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "data")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType,
        emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
        "message")

    private val nullableUserInfoAdapter: JsonAdapter<UserInfo?> = moshi.adapter<UserInfo?>(UserInfo::class.java,
        emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<AuthResponse>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("AuthResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): AuthResponse {
        // Boxed so that a missing success key can be told apart from false.
        var success: Boolean? = null
        var message: String? = null
        var data: UserInfo? = null
        // Bit 1 (value 2) stands for message and bit 2 (value 4) for data, and -3 and -5 clear
        // those bits. success has no bit because it is always passed explicitly.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> success = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("success", "success", reader)
                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask = mask and -3
                }
                2 -> {
                    data = nullableUserInfoAdapter.fromJson(reader)
                    mask = mask and -5
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -7 is -1 with bits 1 and 2 cleared. Example: JSON holding only success and message
        // leaves mask at -3, so the reflective path supplies data's default.
        if (mask == -7) {
            return AuthResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                message = message,
                data = data
            )
        } else {
            val localConstructor = this.constructorRef ?:
                AuthResponse::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType, String::class.java, UserInfo::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
            // success is checked on this path too, so a body without it fails either way. The
            // final null fills the DefaultConstructorMarker slot.
            return localConstructor.newInstance (
                success ?: throw Util.missingProperty("success", "success", reader),
                message, data, mask, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: AuthResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("data")
        nullableUserInfoAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
