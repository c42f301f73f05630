/*
 * Converts between JSON objects and B2CUserInfoResponse with Moshi, handing the "user_info" and
 * "server_info" values to adapters that Moshi resolves for their types. fromJson reads the keys
 * and records in a bitmask which ones appeared. It then calls the primary constructor, or a
 * defaults constructor found by reflection and cached on the instance. toJson writes both keys in
 * a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class B2CUserInfoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<B2CUserInfoResponse>() {

    /**
     * selectName returns 0 for user_info, 1 for server_info and -1 for any other key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("user_info", "server_info")

    private val nullableB2CUserInfoAdapter: JsonAdapter<B2CUserInfo?> =
        moshi.adapter(B2CUserInfo::class.java, emptySet(), "userInfo")

    private val nullableB2CServerInfoAdapter: JsonAdapter<B2CServerInfo?> =
        moshi.adapter(B2CServerInfo::class.java, emptySet(), "serverInfo")

    /**
     * Volatile, so a constructor stored by one thread is visible to the others; a race only
     * repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<B2CUserInfoResponse>? = null

    override fun fromJson(reader: JsonReader): B2CUserInfoResponse {
        reader.beginObject()
        var userInfo: B2CUserInfo? = null
        var serverInfo: B2CServerInfo? = null
        // All bits start set, and each key that is found clears its bit; a bit left set makes the
        // defaults constructor use that parameter's default.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unmatched name is not consumed by selectName, so it is skipped before its
                    // value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    userInfo = nullableB2CUserInfoAdapter.fromJson(reader)
                    mask = mask and 0x00000001.inv()
                }
                1 -> {
                    serverInfo = nullableB2CServerInfoAdapter.fromJson(reader)
                    mask = mask and 0x00000002.inv()
                }
            }
        }
        reader.endObject()

        // Every field was present: no defaults needed
        if (mask == -4) {
            // With both bits cleared the mask is -1 & ~1 & ~2 = -4.
            return B2CUserInfoResponse(userInfo, serverInfo)
        }

        val localConstructor = this.constructorRef ?: run {
            val defaultConstructor =
                B2CUserInfoResponse::class.java.getDeclaredConstructor(
                    B2CUserInfo::class.java,
                    B2CServerInfo::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
            constructorRef = defaultConstructor
            defaultConstructor
        }

        // The trailing null fills the marker parameter. For JSON with only user_info the mask is
        // -2, so bit 1 is still set and serverInfo takes its default.
        return localConstructor.newInstance(userInfo, serverInfo, mask, null)
    }

    override fun toJson(
        writer: JsonWriter,
        value_: B2CUserInfoResponse?
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user_info")
        nullableB2CUserInfoAdapter.toJson(writer, value_.userInfo)
        writer.name("server_info")
        nullableB2CServerInfoAdapter.toJson(writer, value_.serverInfo)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 41 equals the 21 + 19 + 1 characters appended.
        return buildString(41) {
            append("GeneratedJsonAdapter(")
            append("B2CUserInfoResponse")
            append(')')
        }
    }
}
