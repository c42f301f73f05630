/*
 * Converts ItaliaSelected to and from JSON with Moshi, sharing one Int adapter and one String
 * adapter across the five fields. fromJson collects values into nullable locals by key index,
 * skips unknown keys, and builds the object only after the whole JSON object has been read. It
 * fails if any key is missing or null. toJson writes the five keys in a fixed order.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItaliaSelectedJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ItaliaSelected>() {
  /**
   * Index order must match the when branches in fromJson, since selectName returns positions in
   * this list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("duration_months", "duration_label", "devices",
      "devices_label", "product_id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "durationMonths")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "durationLabel")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ItaliaSelected").append(')') }

  /**
   * No property has a default, so there is no bit mask: every field is checked after endObject,
   * and a later duplicate key overwrites the earlier value.
   */
  override fun fromJson(reader: JsonReader): ItaliaSelected {
    var durationMonths: Int? = null
    var durationLabel: String? = null
    var devices: Int? = null
    var devicesLabel: String? = null
    var productId: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null fails here through unexpectedNull; an absent key is caught later by
        // missingProperty, after the whole object has been read.
        0 -> durationMonths = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "durationMonths", "duration_months", reader)
        1 -> durationLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "durationLabel", "duration_label", reader)
        2 -> devices = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("devices",
            "devices", reader)
        3 -> devicesLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "devicesLabel", "devices_label", reader)
        4 -> productId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId",
            "product_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each elvis throws on the first missing key in parameter order, so the error names only that
    // one field even when several are absent.
    return ItaliaSelected(
        durationMonths = durationMonths ?: throw Util.missingProperty("durationMonths",
            "duration_months", reader),
        durationLabel = durationLabel ?: throw Util.missingProperty("durationLabel",
            "duration_label", reader),
        devices = devices ?: throw Util.missingProperty("devices", "devices", reader),
        devicesLabel = devicesLabel ?: throw Util.missingProperty("devicesLabel", "devices_label",
            reader),
        productId = productId ?: throw Util.missingProperty("productId", "product_id", reader)
    )
  }

  /**
   * Output uses the same keys fromJson accepts, so every written object contains all five required
   * fields.
   */
  override fun toJson(writer: JsonWriter, value_: ItaliaSelected?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("duration_months")
    intAdapter.toJson(writer, value_.durationMonths)
    writer.name("duration_label")
    stringAdapter.toJson(writer, value_.durationLabel)
    writer.name("devices")
    intAdapter.toJson(writer, value_.devices)
    writer.name("devices_label")
    stringAdapter.toJson(writer, value_.devicesLabel)
    writer.name("product_id")
    intAdapter.toJson(writer, value_.productId)
    writer.endObject()
  }
}
