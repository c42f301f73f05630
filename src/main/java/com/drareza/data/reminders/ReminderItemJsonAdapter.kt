package com.drareza.data.reminders

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Moshi adapter of [ReminderItem] in the generated form (all fields required). */
class ReminderItemJsonAdapter(moshi: Moshi) : JsonAdapter<ReminderItem>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("programTitle", "channelName", "channelId", "startTimestamp", "stopTimestamp")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "programTitle")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "startTimestamp")

    override fun toString(): String = "GeneratedJsonAdapter(ReminderItem)"

    override fun fromJson(reader: JsonReader): ReminderItem {
        var programTitle: String? = null
        var channelName: String? = null
        var channelId: String? = null
        var startTimestamp: Long? = null
        var stopTimestamp: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> programTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("programTitle", "programTitle", reader)
                1 -> channelName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelName", "channelName", reader)
                2 -> channelId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId", "channelId", reader)
                3 -> startTimestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTimestamp", "startTimestamp", reader)
                4 -> stopTimestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stopTimestamp", "stopTimestamp", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ReminderItem(
            programTitle = programTitle ?: throw Util.missingProperty("programTitle", "programTitle", reader),
            channelName = channelName ?: throw Util.missingProperty("channelName", "channelName", reader),
            channelId = channelId ?: throw Util.missingProperty("channelId", "channelId", reader),
            startTimestamp = startTimestamp ?: throw Util.missingProperty("startTimestamp", "startTimestamp", reader),
            stopTimestamp = stopTimestamp ?: throw Util.missingProperty("stopTimestamp", "stopTimestamp", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReminderItem?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("programTitle")
        stringAdapter.toJson(writer, value_.programTitle)
        writer.name("channelName")
        stringAdapter.toJson(writer, value_.channelName)
        writer.name("channelId")
        stringAdapter.toJson(writer, value_.channelId)
        writer.name("startTimestamp")
        longAdapter.toJson(writer, value_.startTimestamp)
        writer.name("stopTimestamp")
        longAdapter.toJson(writer, value_.stopTimestamp)
        writer.endObject()
    }
}
