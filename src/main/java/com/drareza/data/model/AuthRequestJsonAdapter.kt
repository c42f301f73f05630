/*
 * Converts AuthRequest to and from a JSON object holding device_key as a string and device_info as
 * a nested object handled by Moshi's DeviceData adapter. Both fields are required and have no
 * defaults, so fromJson builds the object directly, with no mask and no reflective constructor.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AuthRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AuthRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("device_key", "device_info")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
        "deviceKey")

    private val deviceDataAdapter: JsonAdapter<DeviceData> = moshi.adapter<DeviceData>(DeviceData::class.java,
        emptySet(), "deviceInfo")

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("AuthRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): AuthRequest {
        var deviceKey: String? = null
        var deviceInfo: DeviceData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either key throws at once. Unknown keys are skipped, and a
                // repeated key keeps its last value.
                0 -> deviceKey = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("deviceKey", "device_key", reader)
                1 -> deviceInfo = deviceDataAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("deviceInfo", "device_info", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This runs after endObject, so a key that is absent from the whole object is reported as
        // a missing property rather than as a null.
        return AuthRequest(
            deviceKey = deviceKey ?: throw Util.missingProperty("deviceKey", "device_key", reader),
            deviceInfo = deviceInfo ?: throw Util.missingProperty("deviceInfo", "device_info", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AuthRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device_key")
        stringAdapter.toJson(writer, value.deviceKey)
        writer.name("device_info")
        // The DeviceData adapter that Moshi resolved in the constructor writes the nested
        // device_info object.
        deviceDataAdapter.toJson(writer, value.deviceInfo)
        writer.endObject()
    }
}
