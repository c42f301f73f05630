/*
 * Converts EpgProgram to and from a JSON object with keys start, stop and title, plus an optional
 * description. fromJson fills one local per key, then after the object closes it either calls the
 * plain constructor or, if description was absent, a reflective default-arguments constructor
 * cached in constructorRef. toJson writes the four keys in a fixed order through the same delegate
 * adapters.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EpgProgramJsonAdapter(moshi: Moshi) : JsonAdapter<EpgProgram>() {
    /**
     * The position of each name is the index selectName returns, which the when branches in
     * fromJson rely on; -1 means a name not in this list.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("start", "stop", "title", "description")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "start")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "description")

    @Volatile
    private var constructorRef: Constructor<EpgProgram>? = null

    /**
     * Capacity 32 is exactly the length of GeneratedJsonAdapter(EpgProgram): 21 + 10 + 1
     * characters.
     */
    override fun toString(): String = buildString(32) { append("GeneratedJsonAdapter(").append("EpgProgram").append(')') }

    override fun fromJson(reader: JsonReader): EpgProgram {
        var start: Long? = null
        var stop: Long? = null
        var title: String? = null
        var description: String? = null
        // -1 sets every bit, and a set bit tells the synthetic constructor to use that parameter's
        // default; only bit 3 (description) is ever cleared, giving -9.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails here at once, while a key that never appears fails only after
                // the whole object is read; a repeated key keeps its last value.
                0 -> start = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start", "start", reader)
                1 -> stop = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stop", "stop", reader)
                2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                3 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    // "description" was present, so its default value is not needed.
                    mask = 0x8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask == 0x8.inv()) {
            return EpgProgram(
                start = start ?: throw Util.missingProperty("start", "start", reader),
                stop = stop ?: throw Util.missingProperty("stop", "stop", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                description = description
            )
        }
        // Missing defaulted parameters go through the synthetic default-arguments constructor.
        val localConstructor = this.constructorRef ?: EpgProgram::class.java.getDeclaredConstructor(
            Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // Here mask is still -1, so description takes its default; the trailing null fills the
        // marker slot, and required properties still throw before the call.
        return localConstructor.newInstance(
            start ?: throw Util.missingProperty("start", "start", reader),
            stop ?: throw Util.missingProperty("stop", "stop", reader),
            title ?: throw Util.missingProperty("title", "title", reader),
            description,
            mask,
            null
        )
    }

    /**
     * A null EpgProgram is rejected; a null description is handed to the writer, whose
     * serializeNulls setting decides if the key is kept.
     */
    override fun toJson(writer: JsonWriter, value_: EpgProgram?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("start")
        longAdapter.toJson(writer, value_.start)
        writer.name("stop")
        longAdapter.toJson(writer, value_.stop)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.endObject()
    }
}
