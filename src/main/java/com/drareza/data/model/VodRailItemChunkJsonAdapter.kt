/*
 * Converts VodRailItemChunk to and from JSON, reading seven known keys by index and skipping any
 * others. The five string and long fields are required, while the two item lists are optional and
 * have constructor defaults. fromJson records in a bit mask which optional keys appeared. If both
 * appeared, it calls the constructor directly; otherwise it calls the Kotlin defaults constructor
 * reflectively and caches that constructor in constructorRef. toJson writes the seven keys in a
 * fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VodRailItemChunkJsonAdapter(moshi: Moshi) : JsonAdapter<VodRailItemChunk>() {

    /**
     * Marked volatile so that a constructor cached by one thread is visible to others. If two
     * threads race, the lookup simply runs twice and stores an equivalent value.
     */
    @Volatile
    private var constructorRef: Constructor<VodRailItemChunk>? = null

    /**
     * Indices 0 to 6 follow this order and must match the when branches and the mask bits: content
     * is bit 5 (0x20) and items is bit 6 (0x40).
     */
    private val options = JsonReader.Options.of(
        "title", "uuid", "chunk", "total_chunks", "updated", "content", "items"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "updated")
    /**
     * This one adapter serves both content and items. Its result is stored without a null check,
     * so a JSON null leaves that list null.
     */
    private val nullableListOfVodRailItemAdapter = moshi.adapter<List<VodRailItem>?>(
        Types.newParameterizedType(List::class.java, VodRailItem::class.java),
        emptySet(),
        "content"
    )

    override fun fromJson(reader: JsonReader): VodRailItemChunk {
        reader.beginObject()
        
        // Bits are cleared for each defaulted parameter that was present in the JSON.
        var mask0 = -1
        var title: String? = null
        var uuid: String? = null
        var chunk: String? = null
        var totalChunks: String? = null
        var updated: Long? = null
        var content: List<VodRailItem>? = null
        var items: List<VodRailItem>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null on any required field throws immediately. A repeated key overwrites
                // the earlier value.
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                1 -> uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                2 -> chunk = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chunk", "chunk", reader)
                3 -> totalChunks = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalChunks", "total_chunks", reader)
                4 -> updated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updated", "updated", reader)
                5 -> {
                    content = nullableListOfVodRailItemAdapter.fromJson(reader)
                    // Clearing bit 5 marks content as supplied even when its value was null, so
                    // the constructor keeps that null instead of applying the default.
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    items = nullableListOfVodRailItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                -1 -> {
                    // Unknown keys are skipped along with their entire value, so extra server
                    // fields do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -97 is -1 with bits 0x20 and 0x40 cleared (-1 - 32 - 64), meaning both lists appeared.
        // For example, if only items is present the mask is -33, so this check fails and the
        // reflective path runs.
        if (mask0 == -97) {
            // All defaulted parameters were present, so the constructor is called directly.
            return VodRailItemChunk(
                title = title ?: throw Util.missingProperty("title", "title", reader),
                uuid = uuid ?: throw Util.missingProperty("uuid", "uuid", reader),
                chunk = chunk ?: throw Util.missingProperty("chunk", "chunk", reader),
                totalChunks = totalChunks ?: throw Util.missingProperty("totalChunks", "total_chunks", reader),
                updated = updated ?: throw Util.missingProperty("updated", "updated", reader),
                content = content,
                items = items
            )
        }

        // Otherwise the synthetic defaults constructor is invoked reflectively.
        val localConstructor: Constructor<VodRailItemChunk> = this.constructorRef
            ?: VodRailItemChunk::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaPrimitiveType,
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Arguments follow the declared parameter order, then the mask, then a null marker. Set
        // bits in the mask tell the defaults constructor which parameters to replace with their
        // defaults. Required fields are checked here as well, so a missing title throws before any
        // constructor runs.
        return localConstructor.newInstance(
            title ?: throw Util.missingProperty("title", "title", reader),
            uuid ?: throw Util.missingProperty("uuid", "uuid", reader),
            chunk ?: throw Util.missingProperty("chunk", "chunk", reader),
            totalChunks ?: throw Util.missingProperty("totalChunks", "total_chunks", reader),
            updated ?: throw Util.missingProperty("updated", "updated", reader),
            content,
            items,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: VodRailItemChunk?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("uuid")
        stringAdapter.toJson(writer, value_.uuid)
        writer.name("chunk")
        stringAdapter.toJson(writer, value_.chunk)
        writer.name("total_chunks")
        stringAdapter.toJson(writer, value_.totalChunks)
        writer.name("updated")
        longAdapter.toJson(writer, value_.updated)
        // Whether a null list produces a key depends on the writer's serializeNulls setting; a
        // non-null list is written as an array of items.
        writer.name("content")
        nullableListOfVodRailItemAdapter.toJson(writer, value_.content)
        writer.name("items")
        nullableListOfVodRailItemAdapter.toJson(writer, value_.items)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(VodRailItemChunk)"
}
