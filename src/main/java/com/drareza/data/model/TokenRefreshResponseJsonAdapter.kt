/*
 * Reads and writes TokenRefreshResponse as a JSON object keyed "success" and "data". fromJson
 * collects the values and a presence mask in one pass. It then calls the primary constructor if
 * "data" appeared, or otherwise a defaults constructor found by reflection and cached in
 * constructorRef. toJson emits both properties in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
public class TokenRefreshResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TokenRefreshResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "data")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "success")

    private val nullableTokenDataAdapter: JsonAdapter<TokenData?> =
        moshi.adapter(TokenData::class.java, emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<TokenRefreshResponse>? = null

    public override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("TokenRefreshResponse").append(')')
    }

    public override fun fromJson(reader: JsonReader): TokenRefreshResponse {
        var success: Boolean? = null
        var data: TokenData? = null
        // A set bit marks a parameter that was absent, so its default value applies.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // "success" clears no mask bit because it is required: JSON null throws here, and
                // an absent key throws missingProperty below.
                0 -> success = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("success", "success", reader)
                1 -> {
                    data = nullableTokenDataAdapter.fromJson(reader)
                    // Clears bit 1; a duplicate "data" key overwrites the value and leaves the bit
                    // cleared.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only bit 1 can change, so mask0 is either -1 or 0xfffffffd. Example: {"success":true}
        // leaves -1, so the else path runs and data takes its declared default.
        if (mask0 == 0xfffffffd.toInt()) {
            return TokenRefreshResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                data = data,
            )
        } else {
            val localConstructor: Constructor<TokenRefreshResponse> = this.constructorRef
                ?: TokenRefreshResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    TokenData::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            return localConstructor.newInstance(
                success ?: throw Util.missingProperty("success", "success", reader),
                data,
                mask0,
                null,
            )
        }
    }

    /**
     * A null value throws rather than being written as JSON null.
     */
    public override fun toJson(writer: JsonWriter, value_: TokenRefreshResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("data")
        nullableTokenDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
