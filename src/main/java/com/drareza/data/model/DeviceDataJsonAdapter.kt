package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * DeviceData has no properties: every key read is skipped and it is written as an empty object.
 */
@Suppress("UNUSED_PARAMETER")
class DeviceDataJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceData>() {
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun toString(): String = buildString(32) { append("GeneratedJsonAdapter(DeviceData)") }

    override fun fromJson(reader: JsonReader): DeviceData {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DeviceData()
    }

    override fun toJson(writer: JsonWriter, value_: DeviceData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }
}
