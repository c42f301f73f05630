/*
 * Reads and writes ChannelWatchEntry as a JSON object with four required keys and two optional
 * ones. fromJson collects each key into a local and clears a bit in mask0 for each optional key it
 * sees. It then builds the entry directly when both optional keys were seen. Otherwise it goes
 * through the class's defaults constructor, so absent keys take their declared defaults. toJson
 * always names all six keys in a fixed order. The reflective constructor is looked up when first
 * needed and kept in constructorRef for later calls.
 */
package com.drareza.data.favorites

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChannelWatchEntryJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ChannelWatchEntry>() {
    /**
     * Index order must match the when branches in fromJson, 0 to 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("channel_id", "name", "type", "watched_at",
        "stream_url", "container_ext")

    /**
     * Shared by the three required string keys channel_id, name and type.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "channelId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "watchedAt")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "streamUrl")

    /**
     * Volatile so that a constructor cached by one thread is visible to other threads using this
     * adapter.
     */
    @Volatile
    private var constructorRef: Constructor<ChannelWatchEntry>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ChannelWatchEntry)"

    override fun fromJson(reader: JsonReader): ChannelWatchEntry {
        var channelId: String? = null
        var name: String? = null
        var type: String? = null
        var watchedAt: Long? = null
        var streamUrl: String? = null
        var containerExt: String? = null
        // Starts with every bit set, and in the defaults constructor a set bit means that
        // parameter takes its default. Bit 4 is streamUrl and bit 5 is containerExt, matching
        // their parameter positions.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> channelId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId",
                        "channel_id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
                2 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                        reader)
                3 -> watchedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("watchedAt",
                        "watched_at", reader)
                4 -> {
                    streamUrl = nullableStringAdapter.fromJson(reader)
                    // Clearing the bit marks streamUrl as given even when the JSON value is null,
                    // so an explicit null is passed through rather than defaulted.
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    containerExt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Worked value: -1 with bit 4 cleared is -17, and with bit 5 also cleared it is -49, so
        // -49 means both optional keys appeared. Missing required keys still throw missingProperty
        // in either branch, checked in parameter order.
        return if (mask0 == -49) {
            // All parameters with defaults are present, use the constructor directly
            ChannelWatchEntry(
                channelId = channelId ?: throw Util.missingProperty("channelId", "channel_id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                watchedAt = watchedAt ?: throw Util.missingProperty("watchedAt", "watched_at", reader),
                streamUrl = streamUrl,
                containerExt = containerExt
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = this.constructorRef ?:
                    ChannelWatchEntry::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Long::class.javaPrimitiveType,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the declared parameter order, then the mask, then null for the
            // trailing marker parameter.
            localConstructor.newInstance(
                channelId ?: throw Util.missingProperty("channelId", "channel_id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                type ?: throw Util.missingProperty("type", "type", reader),
                watchedAt ?: throw Util.missingProperty("watchedAt", "watched_at", reader),
                streamUrl,
                containerExt,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ChannelWatchEntry?) {
        // Both nullable keys are always named. Whether a null value reaches the output depends on
        // the writer's serializeNulls setting.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("channel_id")
        stringAdapter.toJson(writer, value.channelId)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("watched_at")
        longAdapter.toJson(writer, value.watchedAt)
        writer.name("stream_url")
        nullableStringAdapter.toJson(writer, value.streamUrl)
        writer.name("container_ext")
        nullableStringAdapter.toJson(writer, value.containerExt)
        writer.endObject()
    }
}
