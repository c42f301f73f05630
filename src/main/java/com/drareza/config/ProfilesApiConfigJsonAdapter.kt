/*
 * Converts between a JSON object and ProfilesApiConfig, reading and writing only the "base" key
 * through a String adapter obtained from the given Moshi instance. fromJson records whether the
 * key was seen in a bitmask. It then picks either the plain constructor or the default-argument
 * constructor, which it looks up once and caches in a volatile field.
 */
package com.drareza.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProfilesApiConfigJsonAdapter(moshi: Moshi) : JsonAdapter<ProfilesApiConfig>() {

    private val options: JsonReader.Options = JsonReader.Options.of("base")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "base"
    )

    @Volatile
    private var constructorRef: Constructor<ProfilesApiConfig>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ProfilesApiConfig)"

    override fun fromJson(reader: JsonReader): ProfilesApiConfig {
        var base: String? = null

        reader.beginObject()

        // Starts with every bit set, and clearing bit 0 marks "base" as present. A mask of -2
        // means the key was read, and -1 means the constructor must use the default for base.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    base = stringAdapter.fromJson(reader)
                    // An explicit JSON null for base throws instead of falling back to the
                    // default.
                    if (base == null) throw Util.unexpectedNull("base", "base", reader)
                    mask = mask and 1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        if (mask == -2) {
            return ProfilesApiConfig(base = base!!)
        } else {
            val ctor = constructorRef ?: ProfilesApiConfig::class.java
                .getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType!!, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }

            return ctor.newInstance(base, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: ProfilesApiConfig?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("base")
        stringAdapter.toJson(writer, value.base)
        writer.endObject()
    }
}
