/*
 * Converts ProfileApiRequest objects to and from JSON objects whose seven snake_case keys map to
 * six required string properties and one boolean. Writing passes every property to its adapter in
 * a fixed key order. Reading walks the object once, matching each key against the options table
 * and storing its value in a local; when the _debug key arrives it also clears a bit in mask0.
 * After the object ends, the mask picks between the plain constructor and a reflective one that
 * supplies the default for debug, which is looked up once and cached in constructorRef.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "ArrayInDataClass", "REDUNDANT_PROJECTION", "RedundantExplicitType")
class ProfileApiRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProfileApiRequest>() {
  /**
   * The key order here fixes the indices that selectName returns, so the when branches in fromJson
   * must follow the same order; a key not in this list yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device_key", "device_drm_id",
      "app_version", "account_number", "profile_account_number", "b2c_auth_token", "_debug")

  /**
   * One adapter serves all six string properties for both reading and writing.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceKey")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "debug")

  /**
   * Looked up on the first read that lacks _debug and kept for later reads; Volatile makes the
   * stored reference visible to other threads, and a race only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ProfileApiRequest>? = null

  override fun toJson(writer: JsonWriter, value: ProfileApiRequest?) {
    // The adapter rejects a null object itself, so callers that need null output must wrap it with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_key")
    stringAdapter.toJson(writer, value.deviceKey)
    writer.name("device_drm_id")
    stringAdapter.toJson(writer, value.deviceDrmId)
    writer.name("app_version")
    stringAdapter.toJson(writer, value.appVersion)
    writer.name("account_number")
    stringAdapter.toJson(writer, value.accountNumber)
    writer.name("profile_account_number")
    stringAdapter.toJson(writer, value.profileAccountNumber)
    writer.name("b2c_auth_token")
    stringAdapter.toJson(writer, value.b2cAuthToken)
    writer.name("_debug")
    booleanAdapter.toJson(writer, value.debug)
    writer.endObject()
  }

  /**
   * A present key with a JSON null value throws unexpectedNull at once, while an absent required
   * key is reported by missingProperty only after the whole object has been read.
   */
  override fun fromJson(reader: JsonReader): ProfileApiRequest {
    // All bits set means every default is still wanted; only bit 6, the position of debug among
    // the seven constructor parameters, is ever cleared.
    var mask0 = -1
    var deviceKey: String? = null
    var deviceDrmId: String? = null
    var appVersion: String? = null
    var accountNumber: String? = null
    var profileAccountNumber: String? = null
    var b2cAuthToken: String? = null
    // Starts as false rather than null so the non-null boolean slot can be filled even when the
    // key is missing; bit 6 then stays set and the constructor ignores this value.
    var debug: Boolean? = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> deviceKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceKey",
            "device_key", reader)
        1 -> deviceDrmId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceDrmId",
            "device_drm_id", reader)
        2 -> appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion",
            "app_version", reader)
        3 -> accountNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accountNumber",
            "account_number", reader)
        4 -> profileAccountNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("profileAccountNumber",
            "profile_account_number", reader)
        5 -> b2cAuthToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("b2cAuthToken",
            "b2c_auth_token", reader)
        6 -> {
          debug = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("debug", "_debug",
              reader)
          // 0xffffffbf is -1 with bit 6 (0x40) cleared, marking debug as supplied.
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: a body with all seven keys leaves mask0 at 0xffffffbf and takes the direct path,
    // while a body lacking _debug leaves mask0 at -1 and goes to the reflective branch.
    return if (mask0 == 0xffffffbf.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      ProfileApiRequest(
        deviceKey = deviceKey ?: throw Util.missingProperty("deviceKey", "device_key", reader),
        deviceDrmId = deviceDrmId ?: throw Util.missingProperty("deviceDrmId", "device_drm_id",
            reader),
        appVersion = appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
        accountNumber = accountNumber ?: throw Util.missingProperty("accountNumber", "account_number",
            reader),
        profileAccountNumber = profileAccountNumber ?: throw Util.missingProperty("profileAccountNumber",
            "profile_account_number", reader),
        b2cAuthToken = b2cAuthToken ?: throw Util.missingProperty("b2cAuthToken", "b2c_auth_token",
            reader),
        debug = debug!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor as at least one parameter is absent
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          ProfileApiRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the parameter order, then mask0, whose set bit 6 tells the constructor to
      // use the default for debug, then null for the marker parameter.
      localConstructor.newInstance(
          deviceKey ?: throw Util.missingProperty("deviceKey", "device_key", reader),
          deviceDrmId ?: throw Util.missingProperty("deviceDrmId", "device_drm_id", reader),
          appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
          accountNumber ?: throw Util.missingProperty("accountNumber", "account_number", reader),
          profileAccountNumber ?: throw Util.missingProperty("profileAccountNumber",
              "profile_account_number", reader),
          b2cAuthToken ?: throw Util.missingProperty("b2cAuthToken", "b2c_auth_token", reader),
          debug,
          mask0,
          null
      )
    }
  }

  /**
   * The capacity 39 is the exact length of the result: 21 characters of prefix, 17 of the type
   * name and the closing parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ProfileApiRequest").append(')') }
}
