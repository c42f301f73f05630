package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes SearchApiSeries under its @Json names, as Moshi's code generator would write it.
 * id, title must be present and non-null; every other property falls back to its default when its key is absent.
 */
class SearchApiSeriesJsonAdapter(moshi: Moshi) : JsonAdapter<SearchApiSeries>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "type", "confidence", "genres", "rating", "release_date")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "title")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "type")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(),
        "confidence")

    @Volatile
    private var constructorRef: Constructor<SearchApiSeries>? = null

    override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(SearchApiSeries)") }

    override fun fromJson(reader: JsonReader): SearchApiSeries {
        var id: Int? = null
        var title: String? = null
        var type: String? = null
        var confidence: Double? = null
        var genres: String? = null
        var rating: String? = null
        var releaseDate: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                2 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    confidence = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    genres = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    rating = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    releaseDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xffffff83.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly.
            @Suppress("UNCHECKED_CAST")
            return SearchApiSeries(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                type = type,
                confidence = confidence,
                genres = genres,
                rating = rating,
                releaseDate = releaseDate,
            )
        }
        // Reflectively invoke the synthetic defaults constructor; each bit still set in mask0
        // makes it use that parameter's default.
        val localConstructor: Constructor<SearchApiSeries> = this.constructorRef ?: SearchApiSeries::class.java.getDeclaredConstructor(
            Int::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            Double::class.javaObjectType,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            title ?: throw Util.missingProperty("title", "title", reader),
            type,
            confidence,
            genres,
            rating,
            releaseDate,
            mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: SearchApiSeries?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("confidence")
        nullableDoubleAdapter.toJson(writer, value_.confidence)
        writer.name("genres")
        nullableStringAdapter.toJson(writer, value_.genres)
        writer.name("rating")
        nullableStringAdapter.toJson(writer, value_.rating)
        writer.name("release_date")
        nullableStringAdapter.toJson(writer, value_.releaseDate)
        writer.endObject()
    }
}
