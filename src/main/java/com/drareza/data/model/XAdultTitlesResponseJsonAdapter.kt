/*
 * Converts JSON objects to XAdultTitlesResponse values and back with Moshi. fromJson reads each
 * known key through a delegate adapter, parsing the hit list with the List adapter Moshi resolves
 * for XAdultTitleHit, and records present keys in a bitmask. Once the object closes, the mask
 * decides between the plain constructor and a cached reflected constructor that applies defaults.
 * toJson writes the six keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class XAdultTitlesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<XAdultTitlesResponse>() {
    /**
     * Indexes 0 to 5 from selectName map to the when branches below and to mask bits 0 to 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "titles", "total", "limit", "offset", "tag", "q"
    )

    private val listOfXAdultTitleHitAdapter: JsonAdapter<List<XAdultTitleHit>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, XAdultTitleHit::class.java),
        emptySet(),
        "titles"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java, emptySet(), "total"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "tag"
    )

    @Volatile
    private var constructorRef: Constructor<XAdultTitlesResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(XAdultTitlesResponse)"

    override fun fromJson(reader: JsonReader): XAdultTitlesResponse {
        var titles: List<XAdultTitleHit>? = null
        var total = 0
        var limit = 0
        var offset = 0
        var tag: String? = null
        var q: String? = null
        // All bits start set, and each key read clears its own bit, from bit 0 for titles through
        // bit 5 for q.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // Unlike tag and q, an explicit null for titles or for any count throws, because
                // those properties are non-null.
                0 -> {
                    titles = listOfXAdultTitleHitAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("titles", "titles", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    total = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("total", "total", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    limit = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("limit", "limit", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    offset = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("offset", "offset", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> { tag = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x00000010.inv() }
                5 -> { q = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x00000020.inv() }
            }
        }
        reader.endObject()
        return when {
            // -64 is -1 with bits 0 through 5 cleared, so every key was present. titles!! cannot
            // fail because reading titles both assigns a non-null list and clears bit 0.
            mask0 == -64 -> XAdultTitlesResponse(
                titles = titles!!,
                total = total,
                limit = limit,
                offset = offset,
                tag = tag,
                q = q
            )
            else -> {
                // A missing key leaves its bit set, and the synthetic constructor then uses that
                // property's default. For example, {"titles":[],"total":5} gives mask -4, so limit
                // and offset become 0 and tag and q become null.
                val ctor = constructorRef ?: XAdultTitlesResponse::class.java.getDeclaredConstructor(
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
                // titles is null here when its key was absent; the set bit 0 makes the constructor
                // substitute emptyList(), and the trailing null fills the marker slot.
                ctor.newInstance(
                    titles, total, limit, offset, tag, q, mask0, null
                )
            }
        }
    }

    /**
     * Always writes all six names; a null tag or q is written or dropped according to the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: XAdultTitlesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("titles"); listOfXAdultTitleHitAdapter.toJson(writer, value_.titles)
        writer.name("total"); intAdapter.toJson(writer, value_.total)
        writer.name("limit"); intAdapter.toJson(writer, value_.limit)
        writer.name("offset"); intAdapter.toJson(writer, value_.offset)
        writer.name("tag"); nullableStringAdapter.toJson(writer, value_.tag)
        writer.name("q"); nullableStringAdapter.toJson(writer, value_.q)
        writer.endObject()
    }
}
