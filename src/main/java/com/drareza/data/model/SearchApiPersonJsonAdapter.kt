/*
 * Converts SearchApiPerson to and from a JSON object with Moshi. fromJson collects values by key
 * index into locals, clearing a bit in mask0 for each optional key it reads. After endObject it
 * builds the result either directly or through the defaults constructor cached in constructorRef.
 * toJson writes the four properties under their JSON keys, with "known_for" mapped to knownFor.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchApiPersonJsonAdapter(moshi: Moshi) : JsonAdapter<SearchApiPerson>() {
    /**
     * The positions give the when indices: "id" 0, "name" 1, "confidence" 2, "known_for" 3. Any
     * other key maps to -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "confidence", "known_for")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType ?: throw AssertionError(),
            kotlin.collections.emptySet(),
            "id",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            kotlin.collections.emptySet(),
            "name",
        )

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(
            Double::class.javaObjectType,
            kotlin.collections.emptySet(),
            "confidence",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            kotlin.collections.emptySet(),
            "knownFor",
        )

    @Volatile
    private var constructorRef: Constructor<SearchApiPerson>? = null

    /**
     * A capacity of 37 matches the result length: 21 characters of prefix, 15 of class name and 1
     * parenthesis.
     */
    override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(").append("SearchApiPerson").append(')') }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): SearchApiPerson {
        // Bit 2 stands for confidence and bit 3 for knownFor, following their constructor
        // positions. Bits 0 and 1 stay set because id and name have no defaults.
        var mask0 = -1
        var id: Int? = null
        var name: String? = null
        var confidence: Double? = null
        var knownFor: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A present-but-null id or name fails immediately, while an absent one is
                    // reported after the loop by missingProperty.
                    id = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    confidence = nullableDoubleAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, and because both optional
                    // defaults are null, the result is the same either way.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    knownFor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // With both optional keys read, -1 minus bits 2 and 3 gives 0xfffffff3. Since every
        // default here is null, the two branches produce equal objects and differ only in which
        // constructor runs.
        reader.endObject()
        // All optional properties present: call the primary constructor; otherwise let the
        // synthetic defaults constructor fill in the ones whose mask bit is still set.
        return if (mask0 == 0xfffffff3.toInt()) {
            SearchApiPerson(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                confidence = confidence,
                knownFor = knownFor,
            )
        } else {
            // The lookup happens once per adapter: four property types, then the int mask and the
            // marker parameter.
            val localConstructor: Constructor<SearchApiPerson> =
                constructorRef ?: SearchApiPerson::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    Double::class.javaObjectType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }
            // The mask tells the constructor which arguments to replace with defaults, and the
            // final null fills the marker slot.
            localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                confidence,
                knownFor,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SearchApiPerson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("confidence")
        nullableDoubleAdapter.toJson(writer, value_.confidence)
        // Writes the Kotlin property knownFor under the JSON name "known_for", matching index 3 in
        // options.
        writer.name("known_for")
        nullableStringAdapter.toJson(writer, value_.knownFor)
        writer.endObject()
    }
}
