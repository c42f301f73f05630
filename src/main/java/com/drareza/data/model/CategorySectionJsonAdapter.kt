/*
 * Reads and writes CategorySection as a JSON object with the keys contentType, region and
 * categories. The constructor gets one adapter per property type from the given Moshi. fromJson
 * reads the object key by key into local variables and builds the value only after the closing
 * brace. toJson writes the three keys in a fixed order. Unknown keys are skipped, and when a key
 * repeats, its last value wins.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CategorySectionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CategorySection>() {
    /**
     * The position of each name here is the index that selectName returns and that the when
     * branches in fromJson test, so adding or reordering a key means changing both.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("contentType", "region", "categories")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "contentType",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "region",
        )

    private val listOfMappedCategoryAdapter: JsonAdapter<List<MappedCategory>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, MappedCategory::class.java),
            emptySet(),
            "categories",
        )

    override fun toString(): String = "GeneratedJsonAdapter(CategorySection)"

    /**
     * contentType and categories are required: a JSON null throws unexpectedNull as soon as it is
     * read, and an absent key throws missingProperty after endObject. region takes absence or null
     * alike, so {"contentType":"x","categories":[]} yields a null region and an empty list.
     */
    override fun fromJson(reader: JsonReader): CategorySection {
        var contentType: String? = null
        var region: String? = null
        var categories: List<MappedCategory>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    contentType =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "contentType",
                                "contentType",
                                reader,
                            )
                }
                1 -> region = nullableStringAdapter.fromJson(reader)
                2 -> {
                    categories =
                        listOfMappedCategoryAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "categories",
                                "categories",
                                reader,
                            )
                }
                -1 -> {
                    // A result of -1 leaves the unmatched name unread, so skipName must run before
                    // skipValue to keep the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CategorySection(
            contentType = contentType
                ?: throw Util.missingProperty("contentType", "contentType", reader),
            region = region,
            categories = categories
                ?: throw Util.missingProperty("categories", "categories", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: CategorySection?,
    ) {
        // A null value is refused rather than written as JSON null; callers that need nulls wrap
        // this adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("contentType")
        stringAdapter.toJson(writer, value_.contentType)
        writer.name("region")
        nullableStringAdapter.toJson(writer, value_.region)
        writer.name("categories")
        listOfMappedCategoryAdapter.toJson(writer, value_.categories)
        writer.endObject()
    }
}
