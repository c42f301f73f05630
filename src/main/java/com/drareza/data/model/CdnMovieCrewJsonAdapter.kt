/*
 * Converts CdnMovieCrew to and from a JSON object with keys id, cast and directors, handing each
 * value to an adapter taken from the Moshi instance at construction. Reading matches each key by
 * its index in options and keeps values in nullable locals until the object closes. Writing always
 * emits all three keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CdnMovieCrewJsonAdapter(moshi: Moshi) : JsonAdapter<CdnMovieCrew>() {
    /**
     * The key order here fixes the indices 0, 1 and 2 that selectName returns in fromJson.
     */
    private val options = JsonReader.Options.of("id", "cast", "directors")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val listOfCdnCrewCastMemberAdapter = moshi.adapter<List<CdnCrewCastMember>>(
        Types.newParameterizedType(List::class.java, CdnCrewCastMember::class.java), emptySet(), "cast"
    )
    private val listOfCdnCrewDirectorAdapter = moshi.adapter<List<CdnCrewDirector>>(
        Types.newParameterizedType(List::class.java, CdnCrewDirector::class.java), emptySet(), "directors"
    )

    override fun fromJson(reader: JsonReader): CdnMovieCrew {
        var id: Int? = null
        var cast: List<CdnCrewCastMember>? = null
        var directors: List<CdnCrewDirector>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present key holding JSON null throws, while a missing key leaves the local
                // null so it gets the default below.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> cast = listOfCdnCrewCastMemberAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("cast", "cast", reader)
                2 -> directors = listOfCdnCrewDirectorAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("directors", "directors", reader)
                -1 -> {
                    // Unknown keys give -1, and skipping both the name and its value keeps the
                    // reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: {"cast":[]} yields id 0, an empty cast and empty directors.
        return CdnMovieCrew(
            id = id ?: 0,
            cast = cast ?: emptyList(),
            directors = directors ?: emptyList(),
        )
    }

    override fun toJson(writer: JsonWriter, value: CdnMovieCrew?) {
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("cast")
        listOfCdnCrewCastMemberAdapter.toJson(writer, value.cast)
        writer.name("directors")
        listOfCdnCrewDirectorAdapter.toJson(writer, value.directors)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CdnMovieCrew)"
}
