/*
 * Converts between JSON objects and VodTitlesResponse using Moshi. fromJson reads nine known keys
 * in any order through shared adapters, skips unknown keys, and records in a bit mask which keys
 * appeared. toJson writes all nine keys back in a fixed order. When every key appeared, the
 * primary constructor is called directly. Otherwise a default-argument constructor is found by
 * reflection and cached for later calls.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VodTitlesResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VodTitlesResponse>() {
    /**
     * The position of each name here is the index selectName returns. It must match the branch
     * numbers and the bit each branch clears in fromJson, so reordering this list breaks the
     * mapping.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("titles", "total",
            "limit", "offset", "tag", "label", "key", "title", "q")

    private val nullableListOfVodHitAdapter: JsonAdapter<List<VodHit>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, VodHit::class.java),
            emptySet(), "titles")

    /**
     * One adapter serves total, limit and offset, all of which are read as nullable boxed Int.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "total")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "tag")

    /**
     * Filled on the first decode that lacks a key. It is volatile so other threads see the cached
     * constructor, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<VodTitlesResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(VodTitlesResponse)"

    override fun fromJson(reader: JsonReader): VodTitlesResponse {
        var titles: List<VodHit>? = null
        var total: Int? = null
        var limit: Int? = null
        var offset: Int? = null
        var tag: String? = null
        var label: String? = null
        var key: String? = null
        var title: String? = null
        var q: String? = null
        // Starts with all bits set, and branch n clears bit n. A bit still set means that key
        // never appeared, so the constructor default should apply. A key given as JSON null still
        // clears its bit, so the null replaces the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed together with their whole value, which keeps the
                    // reader aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    titles = nullableListOfVodHitAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    limit = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    offset = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    tag = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    label = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (32.inv())
                }
                6 -> {
                    key = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (64.inv())
                }
                7 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (128.inv())
                }
                8 -> {
                    q = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (256.inv())
                }
            }
        }
        reader.endObject()
        // -512 is -1 with the low nine bits cleared, which means every key was present. For input
        // with only titles and total, mask0 becomes -1 and not 1 and not 2, which is -4, so the
        // reflective branch runs.
        if (mask0 == -512) {
            @Suppress("UNCHECKED_CAST")
            return VodTitlesResponse(
                titles = titles,
                total = total,
                limit = limit,
                offset = offset,
                tag = tag,
                label = label,
                key = key,
                title = title,
                q = q
            )
        } else {
            // The parameter list mirrors the nine properties, followed by the Int mask and the
            // marker that Kotlin's generated default-argument constructor expects.
            val localConstructor: Constructor<VodTitlesResponse> =
                this.constructorRef ?:
                VodTitlesResponse::class.java.getDeclaredConstructor(List::class.java,
                Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Bits still set in mask0 tell the constructor to ignore the passed null and use the
            // default for that parameter. The final null fills the marker slot.
            return localConstructor.newInstance(titles, total, limit, offset, tag, label, key, title, q, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: VodTitlesResponse?) {
        // Null objects are rejected here. Callers writing values that may be null must wrap the
        // adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // Every key is named even when its value is null. Whether the null actually appears in the
        // output depends on the writer's serializeNulls setting.
        writer.name("titles")
        nullableListOfVodHitAdapter.toJson(writer, value_.titles)

        writer.name("total")
        nullableIntAdapter.toJson(writer, value_.total)

        writer.name("limit")
        nullableIntAdapter.toJson(writer, value_.limit)

        writer.name("offset")
        nullableIntAdapter.toJson(writer, value_.offset)

        writer.name("tag")
        nullableStringAdapter.toJson(writer, value_.tag)

        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)

        writer.name("key")
        nullableStringAdapter.toJson(writer, value_.key)

        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)

        writer.name("q")
        nullableStringAdapter.toJson(writer, value_.q)

        writer.endObject()
    }
}
