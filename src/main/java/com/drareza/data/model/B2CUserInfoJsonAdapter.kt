/*
 * Converts a nine-key JSON object to and from B2CUserInfo. fromJson reads the keys in any order,
 * routes each one through one of three shared adapters, and records in mask0 which of the nine
 * properties appeared. The mask then selects either the direct constructor or a cached reflective
 * one that applies defaults. toJson writes every name in the fixed order of the options list,
 * using the same adapters.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class B2CUserInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<B2CUserInfo>() {
  /**
   * Position in this list is the branch number in fromJson, so adding or reordering keys means
   * changing both, together with the mask constants.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("username", "message", "auth",
      "status", "expire_at", "active_connections", "created_at", "max_connections",
      "allowed_output_formats")

  /**
   * One instance serves all seven String properties in both directions.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "username")

  /**
   * Uses the boxed Integer type so that a JSON null yields null instead of needing a primitive
   * int.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "auth")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "allowedOutputFormats")

  @Volatile
  private var constructorRef: Constructor<B2CUserInfo>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(B2CUserInfo)"

  public override fun fromJson(reader: JsonReader): B2CUserInfo {
    var username: String? = null
    var message: String? = null
    var auth: Int? = null
    var status: String? = null
    var expireAt: String? = null
    var activeConnections: String? = null
    var createdAt: String? = null
    var maxConnections: String? = null
    var allowedOutputFormats: List<String>? = null
    // Bit n is cleared when the key at index n in options is read, from bit 0 for username to bit
    // 8 for allowed_output_formats.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          username = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          auth = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          expireAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          activeConnections = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          maxConnections = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          allowedOutputFormats = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe00 has bits 0 to 8 cleared, so it matches only when all nine keys appeared. Example:
    // if only username and auth are present, mask0 is 0xfffffffa, and the seven bits still set
    // make the defaults constructor use null for the other properties.
    if (mask0 == 0xfffffe00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return B2CUserInfo(
          username = username,
          message = message,
          auth = auth,
          status = status,
          expireAt = expireAt,
          activeConnections = activeConnections,
          createdAt = createdAt,
          maxConnections = maxConnections,
          allowedOutputFormats = allowedOutputFormats,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<B2CUserInfo> = this.constructorRef
          ?: B2CUserInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaObjectType, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments must follow B2CUserInfo's property order, then the mask and a null marker,
      // matching the parameter types looked up above; auth is passed boxed to match
      // Int::class.javaObjectType.
      return localConstructor.newInstance(username, message, auth, status, expireAt,
          activeConnections, createdAt, maxConnections, allowedOutputFormats, mask0, null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: B2CUserInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written with its name, even when null; whether null entries appear in the
    // output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("username")
    nullableStringAdapter.toJson(writer, value_.username)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("auth")
    nullableIntAdapter.toJson(writer, value_.auth)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("expire_at")
    nullableStringAdapter.toJson(writer, value_.expireAt)
    writer.name("active_connections")
    nullableStringAdapter.toJson(writer, value_.activeConnections)
    writer.name("created_at")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.name("max_connections")
    nullableStringAdapter.toJson(writer, value_.maxConnections)
    writer.name("allowed_output_formats")
    nullableListOfStringAdapter.toJson(writer, value_.allowedOutputFormats)
    writer.endObject()
  }
}
