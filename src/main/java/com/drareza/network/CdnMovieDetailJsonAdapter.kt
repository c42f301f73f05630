/*
 * Parses one JSON object with short keys into CdnMovieDetail and coerces loose JSON types instead
 * of failing. String fields accept strings, numbers or booleans, and nested objects or arrays
 * become null. Unknown keys are skipped, and writing is unsupported. DrareZaMoshi registers this
 * adapter for CdnMovieDetail.
 */
package com.drareza.network

import com.drareza.data.model.CdnMovieDetail
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/** Schema-free movie parse; tolerant of missing keys or JSON types. */
object CdnMovieDetailJsonAdapter : JsonAdapter<CdnMovieDetail>() {

    /**
     * Numbers come back as their literal text and booleans as "true" or "false". Arrays and
     * objects are skipped whole so the reader stays aligned.
     */
    private fun JsonReader.nextStringOrNull(): String? = when (peek()) {
        JsonReader.Token.STRING -> nextString()
        JsonReader.Token.NUMBER -> nextString()
        JsonReader.Token.BOOLEAN -> nextBoolean().toString()
        JsonReader.Token.NULL -> {
            nextNull<Unit>()
            null
        }
        else -> {
            skipValue()
            null
        }
    }

    override fun fromJson(reader: JsonReader): CdnMovieDetail {
        // Defaults to "movie" only when "t" is absent. An explicit null or an object under "t"
        // yields null.
        var type: String? = "movie"
        // The id falls back to 0 and the name to an empty string when their keys are missing or
        // unusable.
        var i = 0
        var n = ""
        var p: String? = null
        var c: String? = null
        var d: String? = null
        var r: String? = null
        var rd: String? = null
        var du: String? = null
        var ag: String? = null
        var ad: Int? = null
        var si: String? = null
        var su: String? = null
        var play: String? = null
        var pu1: String? = null
        var pu2: String? = null
        var aw: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may come in any order. A repeated key overwrites the earlier value.
            when (reader.nextName()) {
                "t" -> type = reader.nextStringOrNull()
                "i" -> when (reader.peek()) {
                    JsonReader.Token.NUMBER -> i = reader.nextInt()
                    // A string id such as "12" gives 12, while "abc" gives 0.
                    JsonReader.Token.STRING -> i = reader.nextString().toIntOrNull() ?: 0
                    else -> {
                        reader.skipValue()
                        // Booleans, null, arrays and objects all give id 0.
                        i = 0
                    }
                }
                "n" -> n = reader.nextStringOrNull() ?: ""
                "p" -> p = reader.nextStringOrNull()
                "c" -> c = reader.nextStringOrNull()
                "d" -> d = reader.nextStringOrNull()
                "r" -> r = reader.nextStringOrNull()
                "rd" -> rd = reader.nextStringOrNull()
                "du" -> du = reader.nextStringOrNull()
                "ag" -> ag = reader.nextStringOrNull()
                "ad" -> when (reader.peek()) {
                    // Unlike "i", only numeric tokens are read here, so a string "1" is skipped
                    // and leaves adult null.
                    JsonReader.Token.NUMBER -> ad = reader.nextInt()
                    else -> {
                        reader.skipValue()
                        ad = null
                    }
                }
                "si" -> si = reader.nextStringOrNull()
                "su" -> su = reader.nextStringOrNull()
                "play_url" -> play = reader.nextStringOrNull()
                "pu1" -> pu1 = reader.nextStringOrNull()
                "pu2" -> pu2 = reader.nextStringOrNull()
                "aw" -> aw = reader.nextStringOrNull()
                else -> reader.skipValue()
            }
        }
        // Only succeeds once every name/value pair in the object has been consumed by the loop
        // above.
        reader.endObject()
        return CdnMovieDetail(
            type = type,
            id = i,
            name = n,
            plot = p,
            cast = c,
            director = d,
            rating = r,
            releaseDate = rd,
            duration = du,
            age = ag,
            adult = ad,
            streamId = si,
            suffix = su,
            playUrl = play,
            playUrlOsp1 = pu1,
            playUrlOsp2 = pu2,
            alsoWatched = aw
        )
    }

    /**
     * This adapter only reads, and any attempt to write throws.
     */
    override fun toJson(writer: JsonWriter, value: CdnMovieDetail?) {
        throw UnsupportedOperationException("CdnMovieDetail serialization not used")
    }
}
