/*
 * Reads and writes SeriesPage JSON by hand. fromJson walks the object's keys through a fixed
 * option table and hands each value to an adapter obtained from Moshi at construction. toJson
 * writes both keys back in the same order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SeriesPageJsonAdapter(moshi: Moshi) : JsonAdapter<SeriesPage>() {
    private val options: JsonReader.Options = JsonReader.Options.of("series", "pagination")

    private val listOfSeriesItemAdapter: JsonAdapter<List<SeriesItem>> = moshi.adapter(Types.newParameterizedType(List::class.java, SeriesItem::class.java), emptySet(), "series")

    private val nullablePaginationAdapter: JsonAdapter<Pagination?> = moshi.adapter(Pagination::class.java, emptySet(), "pagination")

    override fun fromJson(reader: JsonReader): SeriesPage {
        var series: List<SeriesItem>? = null
        var pagination: Pagination? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for series fails here, while an absent series key fails
                // later, when the page is built.
                0 -> series = listOfSeriesItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("series", "series", reader)
                1 -> pagination = nullablePaginationAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are skipped, name and value, so extra fields in the payload are
                    // tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: {"pagination":null} raises a missing-property error, while {"series":[]} yields
        // an empty list with null pagination.
        return SeriesPage(
            series = series ?: throw Util.missingProperty("series", "series", reader),
            pagination = pagination
        )
    }

    override fun toJson(writer: JsonWriter, value_: SeriesPage?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("series")
        listOfSeriesItemAdapter.toJson(writer, value_.series)

        writer.name("pagination")
        nullablePaginationAdapter.toJson(writer, value_.pagination)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(SeriesPage)"
}
