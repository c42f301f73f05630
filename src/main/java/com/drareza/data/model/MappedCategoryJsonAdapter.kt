/*
 * Decodes and encodes MappedCategory with Moshi, mapping JSON keys id, name, url and is_adult_cat
 * to categoryId, categoryName, chunkBaseUrl and isAdultCat. fromJson reads the keys in any order
 * into locals and tracks in a bit mask whether is_adult_cat was seen. Once the object is read, it
 * calls the plain constructor or a reflective one that applies the class default. toJson writes
 * all four keys back under the same names.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MappedCategoryJsonAdapter(moshi: Moshi) : JsonAdapter<MappedCategory>() {
    /**
     * selectName returns the index of the matched key in this list, so this order must match the 0
     * to 3 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "url", "is_adult_cat")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "categoryId")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isAdultCat")

    /**
     * Holds the reflective default-argument constructor after its first lookup; volatile makes the
     * write visible across threads, and a race only repeats the lookup.
     */
    @Volatile private var constructorRef: Constructor<MappedCategory>? = null

    override fun fromJson(reader: JsonReader): MappedCategory {
        // Bit mask of constructor parameters left at their default value
        var mask = -1
        var isAdultCat = false
        var id: String? = null
        var name: String? = null
        var url: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            val selection = reader.selectName(options)
            if (selection != -1) {
                when (selection) {
                    // An explicit JSON null fails here with unexpectedNull, while an absent key is
                    // only caught after the loop with missingProperty.
                    0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryId", "id", reader)
                    1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryName", "name", reader)
                    2 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chunkBaseUrl", "url", reader)
                    3 -> {
                        isAdultCat = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isAdultCat", "is_adult_cat", reader)
                        // Clearing bit 3 marks the fourth constructor parameter as supplied: -1
                        // and 0xfffffff7 gives -9.
                        mask = mask and 0xfffffff7.toInt()
                    }
                }
            } else {
                // Unknown keys are dropped, name first and then value, so extra fields never fail
                // parsing.
                reader.skipName()
                reader.skipValue()
            }
        }
        reader.endObject()

        // Equal to -9 only when is_adult_cat was read, so every argument is known and the direct
        // constructor is enough.
        if (mask == -9) {
            return MappedCategory(
                id ?: throw Util.missingProperty("categoryId", "id", reader),
                name ?: throw Util.missingProperty("categoryName", "name", reader),
                url ?: throw Util.missingProperty("chunkBaseUrl", "url", reader),
                isAdultCat
            )
        }

        // Reached with mask still -1, so the constructor taking the mask lets the class supply its
        // own default for isAdultCat; the trailing null fills the marker parameter.
        val constructor = constructorRef ?: MappedCategory::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }

        return constructor.newInstance(
            id ?: throw Util.missingProperty("categoryId", "id", reader),
            name ?: throw Util.missingProperty("categoryName", "name", reader),
            url ?: throw Util.missingProperty("chunkBaseUrl", "url", reader),
            isAdultCat,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: MappedCategory?) {
        // A null value is rejected rather than written as JSON null, unless the adapter is wrapped
        // with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.categoryId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.categoryName)
        writer.name("url")
        stringAdapter.toJson(writer, value_.chunkBaseUrl)
        writer.name("is_adult_cat")
        booleanAdapter.toJson(writer, value_.isAdultCat)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(36) { append("GeneratedJsonAdapter(").append("MappedCategory").append(')') }
    }
}
