/*
 * Converts CdnCrewCastMember to and from a JSON object keyed name, character, fetch_url, tmdb_id
 * and img. fromJson records in a bit mask which keys it saw. If all five were present, it calls
 * the plain constructor; otherwise it calls a cached reflective constructor that fills missing
 * properties with the class defaults. toJson always writes all five keys in the same order, and
 * one nullable String adapter serves character, fetch_url and img.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CdnCrewCastMemberJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CdnCrewCastMember>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "character", "fetch_url", "tmdb_id", "img")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "name",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "character",
        )

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "tmdbId",
        )

    override fun toString(): String = "GeneratedJsonAdapter(CdnCrewCastMember)"

    @Volatile
    private var constructorRef: Constructor<CdnCrewCastMember>? = null

    override fun fromJson(reader: JsonReader): CdnCrewCastMember {
        var name: String? = null
        var character: String? = null
        var fetchUrl: String? = null
        var tmdbId: Int? = null
        var imageUrl: String? = null
        // Starts with every bit set. Reading key index i clears bit 1 shl i, so any bit still set
        // at the end marks a property left to its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (
                val selectName =
                    reader.selectName(options)
            ) {
                0 -> {
                    // A JSON null for name throws; the empty-string default applies only when the
                    // key is absent.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "name",
                        "name",
                        reader,
                    )
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    character = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    fetchUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    tmdbId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equal only when the low five bits are all cleared, meaning every key was read, so name
        // holds a non-null value and the cast cannot fail.
        if (mask0 == 0xffffffe0.toInt()) {
            return CdnCrewCastMember(
                name = name as String,
                character = character,
                fetchUrl = fetchUrl,
                tmdbId = tmdbId,
                imageUrl = imageUrl,
            )
        } else {
            // The trailing Int and marker parameters belong to Kotlin's default-arguments
            // constructor, which reads each set mask bit as "use the default". With only name and
            // img in the JSON, mask0 is 0xffffffee, so bits 2, 4 and 8 make character, fetchUrl
            // and tmdbId default to null.
            val localConstructor: Constructor<CdnCrewCastMember> =
                this.constructorRef
                    ?: CdnCrewCastMember::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaObjectType,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                name,
                character,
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
        value_: CdnCrewCastMember?,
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
        writer.name("character")
        nullableStringAdapter.toJson(writer, value_.character)
        writer.name("fetch_url")
        nullableStringAdapter.toJson(writer, value_.fetchUrl)
        writer.name("tmdb_id")
        nullableIntAdapter.toJson(writer, value_.tmdbId)
        writer.name("img")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.endObject()
    }
}
