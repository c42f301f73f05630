/*
 * Reads and writes SearchApiMovie as a JSON object through Moshi. fromJson matches each key by its
 * index in options and reads the value with one of four delegate adapters taken from the Moshi
 * instance. For each optional key it sees, it clears a bit in mask0. After the object closes,
 * mask0 decides between the primary constructor and a defaults constructor that is looked up once
 * and kept in constructorRef for all later calls. toJson writes the eight properties back under
 * the same keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchApiMovieJsonAdapter(moshi: Moshi) : JsonAdapter<SearchApiMovie>() {
    /**
     * Key order fixes the indices that selectName returns: "id" is 0, "title" is 1, and so on up
     * to "duration" at 7. The when branches in fromJson depend on these positions, and any
     * unlisted key gives -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "title",
            "type",
            "confidence",
            "genres",
            "rating",
            "release_date",
            "duration",
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType ?: throw AssertionError(),
            kotlin.collections.emptySet(),
            "id",
        )

    /**
     * This asks for the same String adapter as nullableStringAdapter, and only its declared Kotlin
     * type differs. fromJson null-checks every result it returns.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            kotlin.collections.emptySet(),
            "title",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            kotlin.collections.emptySet(),
            "type",
        )

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(
            Double::class.javaObjectType,
            kotlin.collections.emptySet(),
            "confidence",
        )

    /**
     * Caches the defaults constructor so that reflection runs only on first use. Two threads
     * racing at first use both find the same constructor, and either result may be stored.
     */
    @Volatile
    private var constructorRef: Constructor<SearchApiMovie>? = null

    /**
     * A capacity of 36 is the exact length of the result: 21 characters of prefix, 14 of class
     * name and 1 closing parenthesis.
     */
    override fun toString(): String = buildString(36) { append("GeneratedJsonAdapter(").append("SearchApiMovie").append(')') }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): SearchApiMovie {
        // Every bit starts set, and each optional key clears its own bit, from bit 2 for type to
        // bit 7 for duration, matching the property's constructor position. Bits 0 and 1 stay set,
        // and since id and title have no defaults they are always taken from the arguments.
        var mask0 = -1
        var id: Int? = null
        var title: String? = null
        var type: String? = null
        var confidence: Double? = null
        var genres: String? = null
        var rating: String? = null
        var releaseDate: String? = null
        var duration: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    {
                        // A JSON null for id fails at once with a JsonDataException. An absent id
                        // is only caught after the loop, by missingProperty.
                        id =
                            intAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull(
                                    "id",
                                    "id",
                                    reader,
                                )
                    }
                1 ->
                    {
                        title =
                            stringAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull(
                                    "title",
                                    "title",
                                    reader,
                                )
                    }
                2 ->
                    {
                        type = nullableStringAdapter.fromJson(reader)
                        // The bit is cleared even for a JSON null, so
                        // {"id":1,"title":"A","type":null} yields a null type, while leaving out
                        // "type" keeps bit 2 set and the constructor supplies "movie".
                        mask0 = mask0 and 0xfffffffb.toInt()
                    }
                3 ->
                    {
                        confidence = nullableDoubleAdapter.fromJson(reader)
                        mask0 = mask0 and 0xfffffff7.toInt()
                    }
                4 ->
                    {
                        genres = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0xffffffef.toInt()
                    }
                5 ->
                    {
                        rating = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0xffffffdf.toInt()
                    }
                6 ->
                    {
                        releaseDate = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0xffffffbf.toInt()
                    }
                7 ->
                    {
                        duration = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0xffffff7f.toInt()
                    }
                -1 -> {
                    // Unknown keys are skipped name and value together, nested values included, so
                    // the loop stays on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All optional properties present: call the primary constructor; otherwise let the
        // synthetic defaults constructor fill in the ones whose mask bit is still set.
        if (mask0 == 0xffffff03.toInt()) {
            // This branch runs only when all six optional keys were read: -1 with bits 2 to 7
            // cleared equals 0xffffff03. id and title are still checked here because the mask does
            // not track them.
            return SearchApiMovie(
                id =
                    id ?: throw Util.missingProperty(
                        "id",
                        "id",
                        reader,
                    ),
                title =
                    title ?: throw Util.missingProperty(
                        "title",
                        "title",
                        reader,
                    ),
                type = type,
                confidence = confidence,
                genres = genres,
                rating = rating,
                releaseDate = releaseDate,
                duration = duration,
            )
        } else {
            val localConstructor: Constructor<SearchApiMovie> =
                this.constructorRef
                    ?: SearchApiMovie::class.java.getDeclaredConstructor(
                        Int::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        Double::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            // The constructor swaps in the declared default for each argument whose mask bit is
            // still set, so an unread type becomes "movie". The trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                type,
                confidence,
                genres,
                rating,
                releaseDate,
                duration,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SearchApiMovie?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        // When the writer does not serialize nulls, a null type is left out, and reading that
        // output back yields "movie".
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
        writer.name("duration")
        nullableStringAdapter.toJson(writer, value_.duration)
        writer.endObject()
    }
}
