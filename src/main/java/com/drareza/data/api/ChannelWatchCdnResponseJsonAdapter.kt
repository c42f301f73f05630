/*
 * Reads and writes ChannelWatchCdnResponse, mapping updated_at to updatedAt and decoding items
 * through a list adapter that hands each element to the adapter Moshi provides for
 * ChannelWatchCdnItem. Both fields are nullable, so neither an absent key nor a JSON null causes
 * an error. fromJson only tracks in mask0 which keys appeared and uses that to pick a constructor.
 * toJson always writes both keys.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChannelWatchCdnResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ChannelWatchCdnResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("updated_at", "items")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "updatedAt")

    private val nullableListOfChannelWatchCdnItemAdapter: JsonAdapter<List<ChannelWatchCdnItem>?> = moshi.adapter(Types.newParameterizedType(List::class.java, ChannelWatchCdnItem::class.java), emptySet(), "items")

    @Volatile
    private var constructorRef: Constructor<ChannelWatchCdnResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ChannelWatchCdnResponse)"

    override fun fromJson(reader: JsonReader): ChannelWatchCdnResponse {
        var updatedAt: String? = null
        var items: List<ChannelWatchCdnItem>? = null
        // Bit 0 stands for updatedAt and bit 1 for items; a set bit means that key was not seen.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    updatedAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -2
                }
                1 -> {
                    items = nullableListOfChannelWatchCdnItemAdapter.fromJson(reader)
                    mask0 = mask0 and -3
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: with both keys present, -1 and -2 and -3 = -4, so the direct constructor runs;
        // with only updated_at the mask is -2, bit 1 stays set, and the defaults constructor makes
        // items null.
        if (mask0 == -4) {
            return ChannelWatchCdnResponse(
                updatedAt = updatedAt,
                items = items,
            )
        } else {
            // The trailing Int and marker parameters select Kotlin's synthetic defaults
            // constructor; the instance found is cached in constructorRef for later reads.
            val localConstructor = this.constructorRef ?: ChannelWatchCdnResponse::class.java.getDeclaredConstructor(String::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(
                updatedAt,
                items,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ChannelWatchCdnResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("updated_at")
        nullableStringAdapter.toJson(writer, value.updatedAt)
        writer.name("items")
        nullableListOfChannelWatchCdnItemAdapter.toJson(writer, value.items)
        writer.endObject()
    }
}
