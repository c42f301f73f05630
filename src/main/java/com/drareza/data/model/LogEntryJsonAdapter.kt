/*
 * Maps LogEntry to and from a JSON object with the keys level, tag, message, timestamp, thread and
 * stack_trace. fromJson reads the keys in any order into local variables. When every optional key
 * appeared, it builds the entry with the plain constructor. Otherwise it uses a cached reflective
 * constructor that takes a bit mask of defaulted parameters. toJson writes all six keys in a fixed
 * order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

import java.lang.reflect.Constructor

@OptIn(ExperimentalStdlibApi::class)
class LogEntryJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LogEntry>() {
    /**
     * selectName returns the position of a key in this list, so the branches 0 to 5 in fromJson
     * depend on this exact order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "level",
            "tag",
            "message",
            "timestamp",
            "thread",
            "stack_trace",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "level")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "tag")

    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "timestamp")

    /**
     * Looked up on the first fallback build and then reused. Volatile lets other threads see the
     * stored value, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LogEntry>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LogEntry)"

    override fun fromJson(reader: JsonReader): LogEntry {
        var level: String? = null
        var tag: String? = null
        var message: String? = null
        var timestamp: Double? = null
        var thread: String? = null
        var stackTrace: String? = null
        // A set bit means the constructor parameter at that position takes its default. The value
        // -1 starts with every bit set, and reading a key clears bit 1 for tag, bit 4 for thread
        // or bit 5 for stack_trace.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // A key that is present with a JSON null fails here, while an absent key fails
                // later through missingProperty. A repeated key overwrites the earlier value.
                0 -> level = stringAdapter.fromJson(reader) ?: throw unexpectedNull("level", "level", reader)

                1 -> {
                    tag = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }

                2 -> message = stringAdapter.fromJson(reader) ?: throw unexpectedNull("message", "message", reader)

                3 -> timestamp =
                    doubleAdapter.fromJson(reader)
                        ?: throw unexpectedNull("timestamp", "timestamp", reader)

                4 -> {
                    thread = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }

                5 -> {
                    stackTrace = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFCD is -1 with bits 1, 4 and 5 cleared, so this is true only when all three
        // optional keys appeared. Example: with only tag present the mask is 0xFFFFFFFD, so the
        // reflective path runs with thread and stackTrace defaulted.
        if (mask0 == 0xFFFFFFCD.toInt()) {
            return LogEntry(
                level = level ?: throw missingProperty("level", "level", reader),
                tag = tag,
                message = message ?: throw missingProperty("message", "message", reader),
                timestamp = timestamp ?: throw missingProperty("timestamp", "timestamp", reader),
                thread = thread,
                stackTrace = stackTrace,
            )
        } else {
            // The parameter list is the six fields plus the Int mask and the marker type. It must
            // track the LogEntry constructor, or the lookup throws.
            val localConstructor = constructorRef
                ?: LogEntry::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }

            return localConstructor.newInstance(
                level ?: throw missingProperty("level", "level", reader),
                tag,
                message ?: throw missingProperty("message", "message", reader),
                timestamp ?: throw missingProperty("timestamp", "timestamp", reader),
                thread,
                stackTrace,
                mask0,
                null, // DefaultConstructorMarker
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: LogEntry?,
    ) {
        // A null value is rejected instead of being written. Wrapping the adapter with nullSafe
        // allows it.
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("level")
        stringAdapter.toJson(writer, value_.level)
        writer.name("tag")
        nullableStringAdapter.toJson(writer, value_.tag)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("timestamp")
        doubleAdapter.toJson(writer, value_.timestamp)
        writer.name("thread")
        nullableStringAdapter.toJson(writer, value_.thread)
        writer.name("stack_trace")
        nullableStringAdapter.toJson(writer, value_.stackTrace)
        writer.endObject()
    }
}
