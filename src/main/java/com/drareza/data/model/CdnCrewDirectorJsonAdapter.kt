/*
 * Converts CdnCrewDirector to and from a JSON object keyed name, fetch_url, tmdb_id and img.
 * fromJson tracks the keys it saw in mask0 and then uses either the plain constructor or a cached
 * reflective one that applies the class defaults. toJson always writes the four keys in a fixed
 * order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CdnCrewDirectorJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CdnCrewDirector>() {
    /**
     * The when branch for index i clears bit 1 shl i of mask0, so these names, the branches and
     * the mask bits must stay in step.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "fetch_url", "tmdb_id", "img")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "name",
        )

    /**
     * Shared by the fetch_url and img reads and writes.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "fetchUrl",
        )

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "tmdbId",
        )

    override fun toString(): String = "GeneratedJsonAdapter(CdnCrewDirector)"

    @Volatile
    private var constructorRef: Constructor<CdnCrewDirector>? = null

    override fun fromJson(reader: JsonReader): CdnCrewDirector {
        var name: String? = null
        var fetchUrl: String? = null
        var tmdbId: Int? = null
        var imageUrl: String? = null
        // Every bit starts set; each key that is read clears its own bit, and bits still set mark
        // properties left to their defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (
                val selectName =
                    reader.selectName(options)
            ) {
                0 -> {
                    // A JSON null for name throws, while a missing name falls back to the
                    // empty-string default.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "name",
                        "name",
                        reader,
                    )
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    fetchUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    tmdbId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only the low four bits are clear, so this branch runs when all four keys were read. With
        // {"name":"A"} alone, mask0 is 0xfffffffe, and the other path defaults fetchUrl, tmdbId
        // and imageUrl to null.
        if (mask0 == 0xfffffff0.toInt()) {
            return CdnCrewDirector(
                name = name as String,
                fetchUrl = fetchUrl,
                tmdbId = tmdbId,
                imageUrl = imageUrl,
            )
        } else {
            // The parameters are the four properties followed by the Int mask and the marker that
            // Kotlin's default-arguments constructor takes; newInstance passes null for the
            // marker.
            val localConstructor: Constructor<CdnCrewDirector> =
                this.constructorRef
                    ?: CdnCrewDirector::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        Int::class.javaObjectType,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                name,
                fetchUrl,
                tmdbId,
                imageUrl,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: CdnCrewDirector?,
    ) {
        // Refuses null instead of writing JSON null; wrap with nullSafe to allow it.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("fetch_url")
        nullableStringAdapter.toJson(writer, value_.fetchUrl)
        writer.name("tmdb_id")
        nullableIntAdapter.toJson(writer, value_.tmdbId)
        writer.name("img")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.endObject()
    }
}
