/*
 * Moshi JSON adapter for LiveTvSection that reads and writes the cat_id, cat_name and channels
 * keys. fromJson records in a bit mask which keys it read. When all three are present, it calls
 * the primary constructor. Otherwise it uses the defaults constructor, looked up by reflection and
 * cached in constructorRef, so missing keys take the class defaults. toJson always writes all
 * three keys and rejects a null value.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveTvSectionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveTvSection>() {
    /**
     * The position of each name here is what selectName returns, which matches the when branches 0
     * to 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "cat_id",
        "cat_name",
        "channels"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "catId"
    )

    private val listOfLiveTvSectionChannelAdapter: JsonAdapter<List<LiveTvSectionChannel>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, LiveTvSectionChannel::class.java),
            emptySet(),
            "channels"
        )

    /**
     * Volatile so a constructor cached by one thread is visible to the others; if two threads
     * race, the lookup only repeats.
     */
    @Volatile
    private var constructorRef: Constructor<LiveTvSection>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LiveTvSection)"

    override fun fromJson(reader: JsonReader): LiveTvSection {
        reader.beginObject()
        var catId: String? = null
        var catName: String? = null
        var channels: List<LiveTvSectionChannel>? = null
        // Bits 0, 1 and 2 stand for catId, catName and channels. They start set, meaning absent,
        // and each is cleared when its field is read.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws here instead of falling back to the default.
                    catId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("catId", "cat_id", reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    catName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("catName", "cat_name", reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    channels = listOfLiveTvSectionChannelAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("channels", "channels", reader)
                    mask = mask and 4.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -8 is -1 with its low three bits cleared, so all three fields were read. For example, a
        // missing channels key leaves mask at -4 and takes the reflective path.
        if (mask == -8) {
            return LiveTvSection(
                catId = catId!!,
                catName = catName!!,
                channels = channels!!
            )
        }

        val localConstructor = constructorRef ?: LiveTvSection::class.java
            .getDeclaredConstructor(
                String::class.java,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            .also { constructorRef = it }
        // The defaults constructor fills each field whose mask bit is still set; the trailing null
        // fills the marker parameter.
        return localConstructor.newInstance(catId, catName, channels, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: LiveTvSection?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cat_id")
        stringAdapter.toJson(writer, value_.catId)
        writer.name("cat_name")
        stringAdapter.toJson(writer, value_.catName)
        writer.name("channels")
        listOfLiveTvSectionChannelAdapter.toJson(writer, value_.channels)
        writer.endObject()
    }
}
