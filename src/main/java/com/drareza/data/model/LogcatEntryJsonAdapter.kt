/*
 * Reads and writes LogcatEntry as a JSON object keyed level, tag, message, timestamp, pid and tid.
 * fromJson gathers values in any key order and tracks which optional keys were seen in a bit mask.
 * When tag, pid and tid all appeared, it calls the ordinary constructor; otherwise it calls a
 * lazily cached reflective one that applies defaults for the rest. toJson emits every key in one
 * fixed order.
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
class LogcatEntryJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LogcatEntry>() {
    /**
     * The branch numbers in fromJson are indexes into this list, so reordering the keys here would
     * send values to the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "level",
            "tag",
            "message",
            "timestamp",
            "pid",
            "tid",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "level")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "tag")

    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "timestamp")

    /**
     * Uses the boxed Integer type, whose Moshi adapter accepts JSON null, since pid and tid are
     * nullable.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "pid")

    @Volatile
    private var constructorRef: Constructor<LogcatEntry>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LogcatEntry)"

    override fun fromJson(reader: JsonReader): LogcatEntry {
        var level: String? = null
        var tag: String? = null
        var message: String? = null
        var timestamp: Double? = null
        var pid: Int? = null
        var tid: Int? = null
        // Bit i set means constructor parameter i gets its default. tag, pid and tid are
        // parameters 1, 4 and 5, and their bits are cleared below when their keys are read.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> level = stringAdapter.fromJson(reader) ?: throw unexpectedNull("level", "level", reader)

                1 -> {
                    tag = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even for an explicit JSON null, so null is passed as a
                    // value, which matches the default of null.
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }

                2 -> message = stringAdapter.fromJson(reader) ?: throw unexpectedNull("message", "message", reader)

                3 -> timestamp =
                    doubleAdapter.fromJson(reader)
                        ?: throw unexpectedNull("timestamp", "timestamp", reader)

                4 -> {
                    pid = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }

                5 -> {
                    tid = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }
            }
        }
        reader.endObject()
        // Example: reading all three optional keys gives -1 & 0xFFFFFFFD & 0xFFFFFFEF & 0xFFFFFFDF
        // = 0xFFFFFFCD, which takes the direct call. If pid is missing, bit 4 stays set and the
        // mask-taking constructor fills pid with null.
        if (mask0 == 0xFFFFFFCD.toInt()) {
            return LogcatEntry(
                level = level ?: throw missingProperty("level", "level", reader),
                tag = tag,
                message = message ?: throw missingProperty("message", "message", reader),
                timestamp = timestamp ?: throw missingProperty("timestamp", "timestamp", reader),
                pid = pid,
                tid = tid,
            )
        } else {
            // The boxed Integer entries match the nullable pid and tid. The primitive int that
            // follows is the mask, and the last entry is the marker type.
            val localConstructor = constructorRef
                ?: LogcatEntry::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }

            // Missing required keys are reported before the reflective call, and the marker
            // argument is always null.
            return localConstructor.newInstance(
                level ?: throw missingProperty("level", "level", reader),
                tag,
                message ?: throw missingProperty("message", "message", reader),
                timestamp ?: throw missingProperty("timestamp", "timestamp", reader),
                pid,
                tid,
                mask0,
                null, // DefaultConstructorMarker
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: LogcatEntry?,
    ) {
        // A null value is rejected rather than written as JSON null. Callers that need nullable
        // values wrap the adapter with nullSafe.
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
        // A null pid or tid is either written as null or left out, depending on the writer's
        // serializeNulls setting.
        writer.name("pid")
        nullableIntAdapter.toJson(writer, value_.pid)
        writer.name("tid")
        nullableIntAdapter.toJson(writer, value_.tid)
        writer.endObject()
    }
}
