/*
 * Reads and writes SeriesContentResponse as a JSON object with the keys "data" and "pagination",
 * and hands each value to a nested adapter taken from the Moshi instance. fromJson records which
 * keys appeared in a bitmask. When both keys appeared it calls the constructor directly; otherwise
 * it calls the default-argument constructor through reflection, so absent properties take their
 * declared defaults. toJson always writes both keys in the same fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SeriesContentResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SeriesContentResponse>() {
    /**
     * The order of the names matters: selectName returns 0 for "data" and 1 for "pagination",
     * which matches the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "pagination")

    private val nullableListOfSeriesItemAdapter: JsonAdapter<List<SeriesItem>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, SeriesItem::class.java),
            emptySet(),
            "data",
        )

    private val nullableApiPaginationAdapter: JsonAdapter<ApiPagination?> =
        moshi.adapter(ApiPagination::class.java, emptySet(), "pagination")

    /**
     * Set on the first object that lacks a key. Concurrent first calls may each do the lookup, and
     * the volatile write lets later calls on other threads reuse the cached constructor.
     */
    @Volatile
    private var constructorRef: Constructor<SeriesContentResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SeriesContentResponse)"

    override fun fromJson(reader: JsonReader): SeriesContentResponse =
        reader.run {
            beginObject()
            var data: List<SeriesItem>? = null
            var pagination: ApiPagination? = null
            // All bits start set, and each key that is read clears its own bit, so a bit still set
            // afterwards means "use the default". A repeated key overwrites the earlier value and
            // clears the same bit again.
            var mask = -1
            while (hasNext()) {
                when (selectName(options)) {
                    0 -> {
                        data = nullableListOfSeriesItemAdapter.fromJson(this)
                        mask = mask and 0x01.inv()
                    }
                    1 -> {
                        pagination = nullableApiPaginationAdapter.fromJson(this)
                        mask = mask and 0x02.inv()
                    }
                    -1 -> {
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            // When both keys are seen, only bits 0 and 1 are clear, which gives 0xFFFFFFFC. When
            // only "data" is present, mask is 0xFFFFFFFE, so the else branch runs with bit 1 set
            // and pagination takes its default.
            if (mask == 0xFFFFFFFC.toInt()) {
                @Suppress("UNCHECKED_CAST")
                SeriesContentResponse(
                    data = data,
                    pagination = pagination,
                )
            } else {
                val constructor =
                    constructorRef
                        ?: SeriesContentResponse::class.java.getDeclaredConstructor(
                            List::class.java,
                            ApiPagination::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER,
                        ).also { constructorRef = it }
                constructor.newInstance(
                    /* data = */ data,
                    /* pagination = */ pagination,
                    /* mask = */ mask,
                    null,
                )
            }
        }

    override fun toJson(
        writer: JsonWriter,
        value_: SeriesContentResponse?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("data")
            nullableListOfSeriesItemAdapter.toJson(writer, value_.data)
            name("pagination")
            nullableApiPaginationAdapter.toJson(writer, value_.pagination)
            endObject()
        }
    }
}
