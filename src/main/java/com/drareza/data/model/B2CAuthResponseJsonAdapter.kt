/*
 * Converts B2CAuthResponse to and from a JSON object with the keys "auth_token" and "exp". The
 * token is required and must not be null, while the expiry may be null or missing. fromJson
 * records in a bit mask which defaulted parameters it saw. It then chooses between the direct
 * constructor and a cached reflective one that applies defaults.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class B2CAuthResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<B2CAuthResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("auth_token", "exp")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "authToken")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "expiry")

    @Volatile
    private var constructorRef: Constructor<B2CAuthResponse>? = null

    override fun fromJson(reader: JsonReader): B2CAuthResponse {
        var authToken: String? = null
        var expiry: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for the token fails here, with an error naming both the
                // property and the JSON key. A missing key fails later, when the object is built.
                0 -> authToken = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("authToken", "auth_token", reader)
                1 -> {
                    expiry = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only expiry has a default, so only bit 1 is checked. If "exp" is present, even as null,
        // the mask is 0xfffffffd and the direct call runs. If it is absent the mask stays -1 and
        // the default-filling constructor is used.
        return if (mask0 == 0xfffffffd.toInt()) {
            B2CAuthResponse(
                authToken = authToken ?: throw Util.missingProperty("authToken", "auth_token",
                    reader),
                expiry = expiry,
            )
        } else {
            // The constructor is looked up once and kept in the volatile field. Concurrent first
            // calls may each look it up, but any of them stores the same constructor.
            val localConstructor: Constructor<B2CAuthResponse> = this.constructorRef ?:
            B2CAuthResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(
                authToken ?: throw Util.missingProperty("authToken", "auth_token", reader),
                expiry,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: B2CAuthResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("auth_token")
        stringAdapter.toJson(writer, value_.authToken)
        writer.name("exp")
        nullableStringAdapter.toJson(writer, value_.expiry)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("B2CAuthResponse").append(')')
    }
}
