/*
 * Converts VodMovieList to and from JSON for Moshi. The items array goes through a List<VodMovie>
 * adapter obtained from the Moshi instance, which uses whatever adapter Moshi has for VodMovie.
 * fromJson keeps the items value, skips every other key and builds the wrapper only after the
 * object closes.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class VodMovieListJsonAdapter(moshi: Moshi) : JsonAdapter<VodMovieList>() {

    private val options: JsonReader.Options = JsonReader.Options.of("items")

    private val listOfVodMovieAdapter = moshi.adapter<List<VodMovie>>(
        Types.newParameterizedType(List::class.java, VodMovie::class.java),
        emptySet(),
        "items",
    )

    override fun toString(): String =
        buildString(34) { append("GeneratedJsonAdapter(VodMovieList)") }

    override fun fromJson(reader: JsonReader): VodMovieList {
        var items: List<VodMovie>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws unexpectedNull, a missing key throws missingProperty
                // after endObject, and a repeated items key keeps its last value.
                0 -> items = listOfVodMovieAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("items", "items", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return VodMovieList(
            items = items ?: throw Util.missingProperty("items", "items", reader),
        )
    }

    /**
     * A null wrapper throws rather than being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: VodMovieList?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("items")
        listOfVodMovieAdapter.toJson(writer, value_.items)
        writer.endObject()
    }
}
