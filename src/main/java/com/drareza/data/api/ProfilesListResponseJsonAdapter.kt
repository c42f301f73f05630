/*
 * Converts between JSON objects and ProfilesListResponse with Moshi, mapping the snake_case keys
 * in options onto the data class properties. fromJson reads keys in any order into local variables
 * and records in mask0 which optional keys appeared. It then builds the object either through the
 * plain constructor or through a reflective constructor that fills in Kotlin defaults. toJson
 * writes every property back under its JSON name through the same delegate adapters. The delegate
 * adapters are built once per instance from the given Moshi, and the reflective constructor is
 * looked up on first need and then reused.
 */
package com.drareza.data.api

import com.drareza.data.profile.UserProfile
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ProfilesListResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProfilesListResponse>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson and the mask bits depend on this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "profiles",
        "max_profiles", "device_key_id", "username1", "password2", "auth_failed", "reason", "debug")

    /**
     * Used only for the required success key, which must decode to a non-null value. Every other
     * property goes through an adapter built on a boxed or reference type, so it can decode to
     * null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "success")

    private val nullableListOfUserProfileAdapter: JsonAdapter<List<UserProfile>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, UserProfile::class.java),
            emptySet(), "profiles")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "maxProfiles")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "deviceKeyId")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "authFailed")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "debug")

    override fun toString(): String = "GeneratedJsonAdapter(" + "ProfilesListResponse" + ")"

    override fun fromJson(reader: JsonReader): ProfilesListResponse  {
        // Each local starts as null. If no success key is seen, success is still null after the
        // loop and missingProperty is thrown.
        var success: Boolean? = null
        var profiles: List<UserProfile>? = null
        var maxProfiles: Int? = null
        var deviceKeyId: String? = null
        var username1: String? = null
        var password2: String? = null
        var authFailed: Boolean? = null
        var reason: String? = null
        var debug: Map<String, Any?>? = null
        // Starting from -1 means every bit is set. The branch for option index n clears bit n, so
        // a set bit means that key never appeared. An explicit JSON null still clears the bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // success is required and may not be null.
                    success = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("success", "success", reader)
                }
                1 -> {
                    profiles = nullableListOfUserProfileAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    maxProfiles = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    deviceKeyId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    username1 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    password2 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    authFailed = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    reason = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    debug = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName returned -1 without consuming the name, so the name must be
                    // skipped before its value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The value 0xfffffe01 has bits 1 to 8 cleared, which happens only when all eight optional
        // keys were present. For example, a body with only success and profiles leaves mask0 at
        // 0xfffffffd, so decoding goes to the else branch.
        if (mask0 == 0xfffffe01.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ProfilesListResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                profiles = profiles,
                maxProfiles = maxProfiles,
                deviceKeyId = deviceKeyId,
                username1 = username1,
                password2 = password2,
                authFailed = authFailed,
                reason = reason,
                debug = debug
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (lazily cached)
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ProfilesListResponse> =
                this.constructorRef ?: ProfilesListResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType, List::class.java, Int::class.javaObjectType,
                        String::class.java, String::class.java, String::class.java,
                        Boolean::class.javaObjectType, String::class.java,
                        Map::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The arguments must follow the parameter order given to getDeclaredConstructor.
            // Passing mask0 lets the constructor use the declared default, which is null, for each
            // field whose bit is still set.
            return localConstructor.newInstance(
                success ?: throw Util.missingProperty("success", "success", reader),
                profiles,
                maxProfiles,
                deviceKeyId,
                username1,
                password2,
                authFailed,
                reason,
                debug,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ProfilesListResponse?) {
        // A null value cannot be written as an object here. Callers needing null output must wrap
        // the adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        // Every name is written even when its value is null. Whether a name with a null value
        // appears in the output depends on the writer's serializeNulls setting.
        writer.name("profiles")
        nullableListOfUserProfileAdapter.toJson(writer, value.profiles)
        writer.name("max_profiles")
        nullableIntAdapter.toJson(writer, value.maxProfiles)
        writer.name("device_key_id")
        nullableStringAdapter.toJson(writer, value.deviceKeyId)
        writer.name("username1")
        nullableStringAdapter.toJson(writer, value.username1)
        writer.name("password2")
        nullableStringAdapter.toJson(writer, value.password2)
        writer.name("auth_failed")
        nullableBooleanAdapter.toJson(writer, value.authFailed)
        writer.name("reason")
        nullableStringAdapter.toJson(writer, value.reason)
        writer.name("debug")
        nullableMapOfStringAnyAdapter.toJson(writer, value.debug)
        writer.endObject()
    }

    /**
     * Volatile, so a constructor stored by one thread is seen by others. Two threads racing may
     * both look it up, but each stores an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ProfilesListResponse>? = null
}
