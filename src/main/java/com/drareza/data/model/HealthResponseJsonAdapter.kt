/*
 * Converts HealthResponse objects to and from JSON with Moshi, handling only the required status
 * key. fromJson skips every other key and fails if status is null or absent. toJson writes status
 * back and rejects a null object unless the adapter is wrapped with nullSafe().
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [HealthResponse].
 */
class HealthResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<HealthResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "status",
    )
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "status")

    override fun toString(): String =
        buildString(36) { append("GeneratedJsonAdapter(").append("HealthResponse").append(')') }

    override fun fromJson(reader: JsonReader): HealthResponse {
        var status: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    status = stringAdapter.fromJson(reader)
                    // A JSON null here throws Moshi's JsonDataException at once; a missing key is
                    // only detected after endObject.
                    if (status == null) throw Util.unexpectedNull("status", "status", reader)
                }
            }
        }
        reader.endObject()

        // No mask or reflective constructor is needed, because the single property is required and
        // has no default.
        return HealthResponse(
            status = status ?: throw Util.missingProperty("status", "status", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: HealthResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.endObject()
    }

}
