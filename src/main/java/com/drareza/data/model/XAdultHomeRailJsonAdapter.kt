/*
 * Converts between JSON and XAdultHomeRail with Moshi. fromJson requires a tag and rejects
 * explicit nulls for every key, while count, rank and titles may be absent. A bit mask records
 * which of those three appeared and decides between the direct constructor and a cached
 * default-argument constructor. toJson writes all four keys in order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class XAdultHomeRailJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<XAdultHomeRail>() {
    /**
     * Index order must match the when branches. Positions 1 to 3 also give the mask bit that each
     * branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tag", "count", "rank", "titles")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "tag")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "count")

    private val listOfXAdultTitleHitAdapter: JsonAdapter<List<XAdultTitleHit>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, XAdultTitleHit::class.java),
            emptySet(), "titles")

    @Volatile
    private var constructorRef: Constructor<XAdultHomeRail>? = null

    override fun toString(): String = "GeneratedJsonAdapter(XAdultHomeRail)"

    override fun fromJson(reader: JsonReader): XAdultHomeRail {
        var tag: String? = null
        // count and rank start at 0 only so there is a primitive value to pass. When their bits
        // stay set, the default constructor uses its own defaults instead.
        var count: Int = 0
        var rank: Int = 0
        var titles: List<XAdultTitleHit>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // tag clears no bit because it has no default. An explicit null throws here, and a
                // missing tag throws after the loop.
                0 -> tag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tag", "tag",
                            reader)
                1 -> {
                    // A count that is present but null is an error rather than a fallback to the
                    // default.
                    count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count",
                            "count", reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    rank = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rank", "rank",
                            reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    titles = listOfXAdultTitleHitAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("titles", "titles", reader)
                    mask0 = mask0 and (8.inv())
                }
            }
        }
        reader.endObject()
        // -15 is -1 with bits 1, 2 and 3 cleared. Bit 0 is never cleared because tag takes no part
        // in defaults. For example, {"tag":"x","count":3} gives -3, so rank and titles come from
        // their defaults.
        if (mask0 == -15) {
            // In this branch titles is non-null, because bit 3 is cleared only after a non-null
            // read, so the cast holds.
            return XAdultHomeRail(
                tag = tag ?: throw Util.missingProperty("tag", "tag", reader),
                count = count,
                rank = rank,
                titles = titles as List<XAdultTitleHit>
            )
        } else {
            val localConstructor: Constructor<XAdultHomeRail> =
                this.constructorRef ?:
                XAdultHomeRail::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // missingProperty is thrown before construction when tag never appeared.
            return localConstructor.newInstance(
                tag ?: throw Util.missingProperty("tag", "tag", reader),
                count, rank, titles, mask0, null)
        }
    }

    /**
     * Null values are rejected here. Callers must wrap the adapter with nullSafe to write them.
     */
    override fun toJson(writer: JsonWriter, value_: XAdultHomeRail?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("tag")
        stringAdapter.toJson(writer, value_.tag)

        writer.name("count")
        intAdapter.toJson(writer, value_.count)

        writer.name("rank")
        intAdapter.toJson(writer, value_.rank)

        writer.name("titles")
        listOfXAdultTitleHitAdapter.toJson(writer, value_.titles)

        writer.endObject()
    }
}
