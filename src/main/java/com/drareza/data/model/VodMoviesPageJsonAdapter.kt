/*
 * Converts VodMoviesPage to and from JSON for Moshi. fromJson reads the movies and pagination keys
 * through delegate adapters from the Moshi instance and skips any other key. It constructs the
 * page only once the object is closed. toJson writes both keys in that same order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class VodMoviesPageJsonAdapter(moshi: Moshi) : JsonAdapter<VodMoviesPage>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "movies", "pagination",
    )

    private val listOfVodMovieAdapter = moshi.adapter<List<VodMovie>>(
        Types.newParameterizedType(List::class.java, VodMovie::class.java),
        emptySet(),
        "movies",
    )
    private val nullablePaginationAdapter: JsonAdapter<Pagination?> = moshi.adapter(
        Pagination::class.java, emptySet(), "pagination",
    )

    override fun toString(): String =
        buildString(35) { append("GeneratedJsonAdapter(VodMoviesPage)") }

    override fun fromJson(reader: JsonReader): VodMoviesPage {
        var movies: List<VodMovie>? = null
        var pagination: Pagination? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // movies is required: an explicit null throws unexpectedNull, and a missing key
                // throws missingProperty once the object ends.
                0 -> movies = listOfVodMovieAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("movies", "movies", reader)
                // Either a null or an absent key leaves pagination null, and the constructor
                // receives that null explicitly, so no default value applies.
                1 -> pagination = nullablePaginationAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return VodMoviesPage(
            movies = movies ?: throw Util.missingProperty("movies", "movies", reader),
            pagination = pagination,
        )
    }

    override fun toJson(writer: JsonWriter, value_: VodMoviesPage?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("movies")
        listOfVodMovieAdapter.toJson(writer, value_.movies)
        writer.name("pagination")
        // A null pagination is written as JSON null, which Moshi's writer omits together with its
        // name unless serializeNulls is enabled.
        nullablePaginationAdapter.toJson(writer, value_.pagination)
        writer.endObject()
    }
}
