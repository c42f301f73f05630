/*
 * Reads and writes TokenData as a JSON object through Moshi. fromJson collects the four keys into
 * nullable locals and skips unknown ones. It then picks between two constructor calls, so an
 * absent token_type leaves the class default in place. toJson always emits all four keys, so a
 * defaulted token type that was read in is written back out explicitly.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TokenDataJsonAdapter(moshi: Moshi): JsonAdapter<TokenData>() {
  /**
   * Positions 0 to 3 map to the when branches below, so reordering this list without them routes
   * values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("access_token", "refresh_token", "expires_in", "token_type")

  /**
   * One string adapter serves access_token, refresh_token and token_type.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(kotlin.String::class.java, kotlin.collections.emptySet(), "accessToken")

  private val longAdapter: JsonAdapter<kotlin.Long> = moshi.adapter(kotlin.Long::class.java, kotlin.collections.emptySet(), "expiresIn")

  /**
   * The capacity 31 is the exact length: 21 prefix characters, 9 for TokenData and 1 closing
   * paren.
   */
  public override fun toString(): kotlin.String = buildString(31) { append("GeneratedJsonAdapter(").append("TokenData").append(')') }

  public override fun fromJson(reader: JsonReader): TokenData {
    var accessToken: kotlin.String? = null
    var refreshToken: kotlin.String? = null
    var expiresIn: kotlin.Long? = null
    var tokenType: kotlin.String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken",
            "access_token", reader)
        1 -> refreshToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("refreshToken",
            "refresh_token", reader)
        2 -> expiresIn = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresIn",
            "expires_in", reader)
        // An explicit null for token_type throws here, and only a missing key reaches the default.
        3 -> tokenType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tokenType",
            "token_type", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A null tokenType at this point means the key never appeared, so the first branch omits the
    // argument and the constructor default applies. For example,
    // {"access_token":"a","refresh_token":"r","expires_in":3600} yields a tokenType of Bearer.
    var result = if (tokenType == null) {
      TokenData(
        accessToken = accessToken ?: throw Util.missingProperty("accessToken", "access_token",
            reader),
        refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token",
            reader),
        expiresIn = expiresIn ?: throw Util.missingProperty("expiresIn", "expires_in", reader)
      )
    } else {
      TokenData(
        accessToken = accessToken ?: throw Util.missingProperty("accessToken", "access_token",
            reader),
        refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token",
            reader),
        expiresIn = expiresIn ?: throw Util.missingProperty("expiresIn", "expires_in", reader),
        tokenType = tokenType
      )
    }
    return result
  }

  public override fun toJson(writer: JsonWriter, value_: TokenData?) {
    // Null input is rejected rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("access_token")
    stringAdapter.toJson(writer, value_.accessToken)
    writer.name("refresh_token")
    stringAdapter.toJson(writer, value_.refreshToken)
    writer.name("expires_in")
    longAdapter.toJson(writer, value_.expiresIn)
    writer.name("token_type")
    stringAdapter.toJson(writer, value_.tokenType)
    writer.endObject()
  }
}
