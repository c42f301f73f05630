/*
 * Converts ItaliaChoice to and from a JSON object with six required keys. fromJson reads the keys
 * in any order into nullable locals through the shared Int and String adapters and skips unknown
 * keys. It builds the object only after the whole object is consumed. toJson writes all six keys
 * in a fixed order. An explicit JSON null and a missing key fail with different errors, and no
 * field has a default.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItaliaChoiceJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ItaliaChoice>() {
    /**
     * Key order here fixes the indices that selectName returns below, so reordering these strings
     * means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("duration_months", "duration_label", "devices", "devices_label", "product_id", "total_label")

    /**
     * This one Int adapter is reused for devices and productId as well, just as stringAdapter
     * serves all three labels.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "durationMonths")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "durationLabel")

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): ItaliaChoice {
        var durationMonths: Int? = null
        var durationLabel: String? = null
        var devices: Int? = null
        var devicesLabel: String? = null
        var productId: Int? = null
        var totalLabel: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's position in options, or -1 for an unlisted key. A
            // repeated key overwrites the earlier value, and a present but null value throws at
            // once.
            when (reader.selectName(options)) {
                0 -> durationMonths = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationMonths", "duration_months", reader)
                1 -> durationLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationLabel", "duration_label", reader)
                2 -> devices = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("devices", "devices", reader)
                3 -> devicesLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("devicesLabel", "devices_label", reader)
                4 -> productId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId", "product_id", reader)
                5 -> totalLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalLabel", "total_label", reader)
                -1 -> {
                    // Unknown keys are consumed name and value together so the reader stays
                    // positioned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key never seen leaves its local null and throws here; for example, an object lacking
        // product_id fails even if the other five keys are valid.
        return ItaliaChoice(
            durationMonths = durationMonths ?: throw Util.missingProperty("durationMonths", "duration_months", reader),
            durationLabel = durationLabel ?: throw Util.missingProperty("durationLabel", "duration_label", reader),
            devices = devices ?: throw Util.missingProperty("devices", "devices", reader),
            devicesLabel = devicesLabel ?: throw Util.missingProperty("devicesLabel", "devices_label", reader),
            productId = productId ?: throw Util.missingProperty("productId", "product_id", reader),
            totalLabel = totalLabel ?: throw Util.missingProperty("totalLabel", "total_label", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: ItaliaChoice?,
    ) {
        // Null input is rejected rather than written as JSON null; callers needing nullable output
        // wrap the adapter with nullSafe().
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
        writer.name("total_label")
        stringAdapter.toJson(writer, value_.totalLabel)
        writer.endObject()
    }

    override fun toString(): String = buildString(34) { append("GeneratedJsonAdapter(ItaliaChoice)") }
}
