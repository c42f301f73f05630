/*
 * Converts SeriesProgressResponse to and from JSON with Moshi, reading the "success" and
 * "episodes" keys and skipping any other key. fromJson gathers both values and a bitmask recording
 * whether "episodes" appeared. It then either calls the plain constructor or, when "episodes" was
 * absent, a reflective defaults constructor whose lookup is cached in constructorRef. toJson
 * always writes both keys.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SeriesProgressResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SeriesProgressResponse>() {
    /**
     * The order here fixes what selectName returns: 0 for "success", 1 for "episodes", and -1 for
     * any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "episodes")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
                emptySet(), "success")

    private val nullableListOfSeriesEpisodeProgressItemAdapter: JsonAdapter<List<SeriesEpisodeProgressItem>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            SeriesEpisodeProgressItem::class.java), emptySet(), "episodes")

    /**
     * Volatile makes a cached constructor visible to other threads; a race between threads only
     * repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SeriesProgressResponse>? = null

    override fun toString(): String = buildString(44) { append("GeneratedJsonAdapter(SeriesProgressResponse)") }


    override fun fromJson(reader: JsonReader): SeriesProgressResponse {
        var success: Boolean? = null
        var episodes: List<SeriesEpisodeProgressItem>? = null
        // All bits start set, and bit 1 (value 2) stands for episodes. {"success":true} leaves -1
        // so episodes takes its default, while adding "episodes" gives -1 and -3 = -3.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    // An explicit JSON null for success is rejected here, separately from a
                    // missing key.
                    if (success == null) {
                        throw Util.unexpectedNull("success", "success", reader)
                    }
                }
                1 -> {
                    episodes = nullableListOfSeriesEpisodeProgressItemAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null is
                    // kept rather than replaced by the default.
                    mask0 = mask0 and -3
                }
            }
        }
        reader.endObject()
        if (mask0 == -3) {
            if (success == null) {
                throw Util.missingProperty("success", "success", reader)
            }
            return SeriesProgressResponse(success, episodes)
        }
        // This path runs only when episodes was missing.
        val constructor = this.constructorRef
        ?: SeriesProgressResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
        if (success == null) {
            throw Util.missingProperty("success", "success", reader)
        }
        // The mask tells the constructor which parameters to fill from defaults, and the trailing
        // null fills the marker slot.
        return constructor.newInstance(success, episodes, mask0, null)
    }


    override fun toJson(writer: JsonWriter, value_: SeriesProgressResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("episodes")
        nullableListOfSeriesEpisodeProgressItemAdapter.toJson(writer, value_.episodes)
        writer.endObject()
    }
}
