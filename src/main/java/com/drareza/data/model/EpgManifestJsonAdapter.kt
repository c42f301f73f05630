/*
 * Reads and writes EpgManifest as JSON, mapping its snake_case keys to the properties and passing
 * the chunks array to a List adapter built from Moshi. fromJson uses a bit mask to record which of
 * the two defaulted fields, chunk_hours and ttl_seconds, were present. When both were present it
 * calls the primary constructor directly. Otherwise it calls Kotlin's default-arguments
 * constructor, found by reflection, so the declared defaults fill the gaps. toJson always writes
 * all five keys, defaults included.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EpgManifestJsonAdapter(moshi: Moshi) : JsonAdapter<EpgManifest>() {
    /**
     * Default-arguments constructor, looked up the first time it is needed and then reused; it is
     * volatile so other threads see the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<EpgManifest>? = null

    private val options: JsonReader.Options =
        JsonReader.Options.of(*arrayOf("stream_id", "updated", "chunk_hours", "ttl_seconds", "chunks"))

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "streamId")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "updated")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "chunkHours")

    private val listOfEpgManifestChunkAdapter: JsonAdapter<List<EpgManifestChunk>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, EpgManifestChunk::class.java), emptySet(), "chunks")

    override fun toString(): String {
        return StringBuilder(33).apply {
            append("GeneratedJsonAdapter(")
            append("EpgManifest")
            append(')')
        }.toString()
    }

    override fun fromJson(reader: JsonReader): EpgManifest {
        // Bit n stands for constructor parameter n, and a set bit asks for that parameter's
        // default. Only bit 2 (chunkHours) and bit 3 (ttlSeconds) are ever cleared.
        var mask: Int = -1
        var streamIdValue: String? = null
        
        var updatedValue: Long? = null
        // Zero is only a placeholder: if the key is absent, its mask bit stays set and the
        // constructor puts in the default.
        var chunkHoursValue: Int = 0
        var ttlSecondsValue: Int = 0
        var chunksValue: List<EpgManifestChunk>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognised keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    streamIdValue = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("streamId", "stream_id", reader)
                }
                1 -> {
                    updatedValue = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("updated", "updated", reader)
                }
                2 -> {
                    chunkHoursValue = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("chunkHours", "chunk_hours", reader)
                    // Clears bit 2 because chunk_hours was given, so the parsed value is used
                    // instead of the default.
                    mask = mask and ((1 shl 2).inv())
                }
                3 -> {
                    ttlSecondsValue = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("ttlSeconds", "ttl_seconds", reader)
                    mask = mask and ((1 shl 3).inv())
                }
                4 -> {
                    chunksValue = listOfEpgManifestChunkAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("chunks", "chunks", reader)
                }
            }
        }
        reader.endObject()

        // Оба поля со значениями по умолчанию присутствуют: основной конструктор
        if (mask == -13) {
            // The value -1 with bits 2 and 3 cleared is -13, so this path runs only when both keys
            // appeared. Required fields still throw here if they are absent.
            return EpgManifest(
                streamId = streamIdValue ?: throw Util.missingProperty("streamId", "stream_id", reader),
                updated = updatedValue ?: throw Util.missingProperty("updated", "updated", reader),
                chunkHours = chunkHoursValue,
                ttlSeconds = ttlSecondsValue,
                chunks = chunksValue ?: throw Util.missingProperty("chunks", "chunks", reader)
            )
        }

        // For example, JSON with chunk_hours but no ttl_seconds leaves mask at -5. This
        // constructor then receives ttlSeconds 0 with bit 3 set and builds the manifest with
        // ttlSeconds 21600.
        val constructor = this.constructorRef ?: EpgManifest::class.java.getDeclaredConstructor(
            String::class.java,
            Long::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }

        // The arguments are evaluated before the call, so a missing stream_id, updated or chunks
        // throws before any instance is created. The trailing null fills the marker parameter.
        return constructor.newInstance(
            streamIdValue ?: throw Util.missingProperty("streamId", "stream_id", reader),
            updatedValue ?: throw Util.missingProperty("updated", "updated", reader),
            chunkHoursValue,
            ttlSecondsValue,
            chunksValue ?: throw Util.missingProperty("chunks", "chunks", reader),
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: EpgManifest?) {
        // A null manifest cannot be written, so wrap this adapter with nullSafe() to write one.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("stream_id")
        stringAdapter.toJson(writer, value_.streamId)
        writer.name("updated")
        longAdapter.toJson(writer, value_.updated)
        writer.name("chunk_hours")
        intAdapter.toJson(writer, value_.chunkHours)
        writer.name("ttl_seconds")
        intAdapter.toJson(writer, value_.ttlSeconds)
        writer.name("chunks")
        listOfEpgManifestChunkAdapter.toJson(writer, value_.chunks)
        writer.endObject()
    }
}
