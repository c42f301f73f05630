/*
 * Converts TokenRefreshRequest to and from JSON, using one shared Moshi string adapter for all
 * three fields. fromJson walks the object, routes recognized keys by their index in the options
 * table and skips the rest. It then requires every field before constructing the request. toJson
 * writes the three keys in declaration order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TokenRefreshRequestJsonAdapter(moshi: Moshi): JsonAdapter<TokenRefreshRequest>() {
  /**
   * Indexes 0, 1 and 2 must stay aligned with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("app_secret", "device_key", "refresh_token")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(kotlin.String::class.java, kotlin.collections.emptySet(), "appSecret")

  /**
   * The capacity 41 is the exact length: 21 prefix characters, 19 for TokenRefreshRequest and 1
   * closing paren.
   */
  public override fun toString(): kotlin.String = buildString(41) { append("GeneratedJsonAdapter(").append(
      "TokenRefreshRequest").append(')') }

  public override fun fromJson(reader: JsonReader): TokenRefreshRequest {
    var appSecret: kotlin.String? = null
    var deviceKey: kotlin.String? = null
    var refreshToken: kotlin.String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> appSecret = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appSecret",
            "app_secret", reader)
        1 -> deviceKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceKey",
            "device_key", reader)
        2 -> refreshToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("refreshToken",
            "refresh_token", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the unmatched name and its whole value, including any nested object or array,
          // must be consumed, or the next hasNext call would read tokens out of place.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys fail here, after endObject, with an error that names the Kotlin property and
    // its JSON key.
    var result = TokenRefreshRequest(
      appSecret = appSecret ?: throw Util.missingProperty("appSecret", "app_secret", reader),
      deviceKey = deviceKey ?: throw Util.missingProperty("deviceKey", "device_key", reader),
      refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token", reader)
    )
    return result
  }

  public override fun toJson(writer: JsonWriter, value_: TokenRefreshRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("app_secret")
    stringAdapter.toJson(writer, value_.appSecret)
    writer.name("device_key")
    stringAdapter.toJson(writer, value_.deviceKey)
    writer.name("refresh_token")
    stringAdapter.toJson(writer, value_.refreshToken)
    writer.endObject()
  }
}
