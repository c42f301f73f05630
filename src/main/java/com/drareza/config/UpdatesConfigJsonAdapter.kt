/*
 * Reads and writes UpdatesConfig as a JSON object whose only known key is "version_check", which
 * maps to the versionCheck property. fromJson ignores unknown keys and falls back to an empty
 * string when the key is absent, while toJson always emits the key.
 */
package com.drareza.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdatesConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UpdatesConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("version_check")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "versionCheck",
        )

    override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(UpdatesConfig)") }

    override fun fromJson(reader: JsonReader): UpdatesConfig {
        var versionCheck: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Util.unexpectedNull reports both the Kotlin name and the JSON name, so
                // {"version_check": null} fails instead of defaulting.
                0 -> versionCheck = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "versionCheck",
                        "version_check",
                        reader,
                    )
                -1 -> {
                    // Index -1 means the key is not "version_check", and skipping both the name
                    // and the value leaves the reader at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UpdatesConfig(
            versionCheck = versionCheck ?: "",
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: UpdatesConfig?,
    ) {
        // This adapter never writes a JSON null itself, so a null value has to be handled by a
        // nullSafe() wrapper around it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("version_check")
        stringAdapter.toJson(writer, value_.versionCheck)
        writer.endObject()
    }
}
