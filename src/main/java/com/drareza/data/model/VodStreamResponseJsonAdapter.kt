/*
 * Maps VodStreamResponse to and from JSON via Moshi, handing info to a MovieData adapter and
 * movie_data to a VodStreamData adapter. Reading tracks the keys present in a two-bit mask and
 * uses the primary constructor only when both appeared; otherwise it uses the cached reflective
 * defaults constructor.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VodStreamResponseJsonAdapter(moshi: Moshi) : JsonAdapter<VodStreamResponse>() {
    private val options = JsonReader.Options.of("info", "movie_data")

    /**
     * Both nested adapters come from the same Moshi instance, so each nested object is parsed by
     * whatever adapter Moshi resolves for its type.
     */
    private val nullableMovieDataAdapter: JsonAdapter<MovieData?> = moshi.adapter(MovieData::class.java, emptySet(), "info")
    private val nullableVodStreamDataAdapter: JsonAdapter<VodStreamData?> = moshi.adapter(VodStreamData::class.java, emptySet(), "movieData")

    @Volatile
    private var constructorRef: Constructor<VodStreamResponse>? = null

    override fun fromJson(reader: JsonReader): VodStreamResponse {
        // Each bit cleared marks a property read from JSON; -4 means both were present.
        var mask = -1
        var info: MovieData? = null
        var movieData: VodStreamData? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    info = nullableMovieDataAdapter.fromJson(reader)
                    mask = mask and 0x00000001.inv()
                }

                1 -> {
                    movieData = nullableVodStreamDataAdapter.fromJson(reader)
                    mask = mask and 0x00000002.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: a body with only movie_data clears bit 0x2 but leaves bit 0x1, so mask is -3,
        // not -4, and info takes its default through the reflective path.
        return if (mask == -4) {
            VodStreamResponse(
                info = info,
                movieData = movieData
            )
        } else {
            var ctor = constructorRef
            if (ctor == null) {
                // The parameter list mirrors the defaults constructor: the two property types, the
                // int mask, then the marker.
                @Suppress("UNCHECKED_CAST")
                ctor = (VodStreamResponse::class.java.getDeclaredConstructor(
                    MovieData::class.java,
                    VodStreamData::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it })
            }

            // The null passed last fills the marker slot.
            ctor.newInstance(
                info,
                movieData,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: VodStreamResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("info")
        nullableMovieDataAdapter.toJson(writer, value.info)
        writer.name("movie_data")
        nullableVodStreamDataAdapter.toJson(writer, value.movieData)
        writer.endObject()
    }

    /**
     * The capacity is only a size hint for the builder.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("VodStreamResponse").append(')')
    }
}
