/*
 * Converts AdultMasterCategory to and from JSON with Moshi. fromJson walks the object once. It
 * reads the three known keys through one shared String adapter and records in a bit mask which
 * keys appeared. toJson always writes all three keys in a fixed order. If any key is missing, the
 * object is built through Kotlin's defaults constructor, which is looked up by reflection once and
 * cached in constructorRef.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdultMasterCategoryJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AdultMasterCategory>() {
    /**
     * selectName returns the index in this list, so the 0, 1 and 2 branches below depend on this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("adult_cat_id", "adult_cat_name", "adult_cat_url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "catId")

    @Volatile
    private var constructorRef: Constructor<AdultMasterCategory>? = null

    override fun fromJson(reader: JsonReader): AdultMasterCategory {
        var catId: String? = null
        var catName: String? = null
        var catUrl: String? = null
        // All bits start set and each key read clears its bit, so a bit still set marks a field
        // left to its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null is rejected, not replaced by the default; only an
                    // absent key gets the empty string.
                    catId =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("catId", "adult_cat_id", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }

                1 -> {
                    catName =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("catName", "adult_cat_name", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }

                2 -> {
                    catUrl =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("catUrl", "adult_cat_url", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
            }
        }
        reader.endObject()
        // When all three keys are seen, bits 0–2 are cleared, which is -1 and not 7, or
        // 0xfffffff8.
        if (mask0 == 0xfffffff8.toInt()) {
            return AdultMasterCategory(
                catId = catId!!,
                catName = catName!!,
                catUrl = catUrl!!,
            )
        } else {
            val localConstructor: Constructor<AdultMasterCategory> =
                constructorRef ?: AdultMasterCategory::class.java
                    .getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also {
                        constructorRef = it
                    }
            // The mask tells the constructor which arguments to replace with defaults. With only
            // adult_cat_id present the mask is 0xfffffffe, so catName and catUrl become empty and
            // their null placeholders are ignored.
            return localConstructor.newInstance(
                catId,
                catName,
                catUrl,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: AdultMasterCategory?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("adult_cat_id")
        stringAdapter.toJson(writer, value_.catId)

        writer.name("adult_cat_name")
        stringAdapter.toJson(writer, value_.catName)

        writer.name("adult_cat_url")
        stringAdapter.toJson(writer, value_.catUrl)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AdultMasterCategory)"
}
