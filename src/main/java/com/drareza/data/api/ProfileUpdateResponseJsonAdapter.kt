package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Only success is required; the String fields accept JSON null and may be absent. */
class ProfileUpdateResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProfileUpdateResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "profile_id",
      "device_key_id", "username1", "password2")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "profileId")

  override fun toJson(writer: JsonWriter, value: ProfileUpdateResponse?) {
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

  override fun fromJson(reader: JsonReader): ProfileUpdateResponse {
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
        1 -> profileId = nullableStringAdapter.fromJson(reader)
        2 -> deviceKeyId = nullableStringAdapter.fromJson(reader)
        3 -> username1 = nullableStringAdapter.fromJson(reader)
        4 -> password2 = nullableStringAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProfileUpdateResponse(
      success = success ?: throw Util.missingProperty("success", "success", reader),
      profileId = profileId,
      deviceKeyId = deviceKeyId,
      username1 = username1,
      password2 = password2
    )
  }

  override fun toString(): String = "GeneratedJsonAdapter(ProfileUpdateResponse)"
}
