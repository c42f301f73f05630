package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/** Every field has a default; sections maps a section letter to its count and label. */
class ProfileSyncSummaryResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProfileSyncSummaryResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "error",
      "total_items", "sections")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "totalItems")

  private val nullableSectionsAdapter: JsonAdapter<Map<String, ProfileSyncSectionCount>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      ProfileSyncSectionCount::class.java), emptySet(), "sections")

  override fun toJson(writer: JsonWriter, value: ProfileSyncSummaryResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value.success)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value.error)
    writer.name("total_items")
    intAdapter.toJson(writer, value.totalItems)
    writer.name("sections")
    nullableSectionsAdapter.toJson(writer, value.sections)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): ProfileSyncSummaryResponse {
    var success = false
    var error: String? = null
    var totalItems = 0
    var sections: Map<String, ProfileSyncSectionCount>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> error = nullableStringAdapter.fromJson(reader)
        2 -> totalItems = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalItems",
            "total_items", reader)
        3 -> sections = nullableSectionsAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProfileSyncSummaryResponse(success, error, totalItems, sections)
  }

  override fun toString(): String = "GeneratedJsonAdapter(ProfileSyncSummaryResponse)"
}
