/*
 * Converts ProfileCreateResponse objects to and from JSON. Writing passes all five properties to
 * their adapters in a fixed key order. Reading fills locals key by key, throws if success is null,
 * and clears one mask0 bit for each optional key seen. When all four optional keys appeared it
 * calls the constructor directly; otherwise it calls the cached reflective constructor, which
 * applies defaults for the bits still set.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "ArrayInDataClass", "REDUNDANT_PROJECTION", "RedundantExplicitType")
class ProfileCreateResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProfileCreateResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "profile_id",
      "device_key_id", "username1", "password2")

  /**
   * Reads and writes success, the only property that must be present and non-null.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  /**
   * Accepts JSON null, so the four optional keys never raise unexpectedNull.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "profileId")

  @Volatile
  private var constructorRef: Constructor<ProfileCreateResponse>? = null

  override fun toJson(writer: JsonWriter, value: ProfileCreateResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value.success)
    writer.name("profile_id")
    nullableStringAdapter.toJson(writer, value.profileId)
    writer.name("device_key_id")
    nullableStringAdapter.toJson(writer, value.deviceKeyId)
    writer.name("username1")
    nullableStringAdapter.toJson(writer, value.username1)
    writer.name("password2")
    nullableStringAdapter.toJson(writer, value.password2)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): ProfileCreateResponse {
    var mask0 = -1
    var success: Boolean? = null
    var profileId: String? = null
    var deviceKeyId: String? = null
    var username1: String? = null
    var password2: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        // Bits 1 to 4 match the constructor positions of profileId, deviceKeyId, username1 and
        // password2; a key present with null still clears its bit, so that null is passed as
        // given.
        1 -> {
          profileId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          deviceKeyId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          username1 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          password2 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 is -1 with bits 1 through 4 cleared, meaning all four optional keys were read;
    // bit 0 is never cleared because success has no default. Example: a body with only success and
    // profile_id leaves mask0 at 0xfffffffd, so the reflective path is used.
    return if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      ProfileCreateResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        profileId = profileId,
        deviceKeyId = deviceKeyId,
        username1 = username1,
        password2 = password2
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor as at least one parameter is absent
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          ProfileCreateResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // mask0 tells the constructor which of the four strings to replace with their defaults; the
      // trailing null fills the marker parameter.
      localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          profileId,
          deviceKeyId,
          username1,
          password2,
          mask0,
          null
      )
    }
  }

  /**
   * Capacity 43 matches the result length: 21 for the prefix, 21 for the type name and one for the
   * parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ProfileCreateResponse").append(')') }
}
