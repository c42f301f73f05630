package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * CommandResult has no properties: every key read is skipped and it is written as an empty object.
 */
@Suppress("UNUSED_PARAMETER")
class CommandResultJsonAdapter(moshi: Moshi) : JsonAdapter<CommandResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(CommandResult)") }

    override fun fromJson(reader: JsonReader): CommandResult {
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
        return CommandResult()
    }

    override fun toJson(writer: JsonWriter, value_: CommandResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }
}
