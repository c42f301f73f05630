package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes LiveTvMasterCategory under its @Json names, as Moshi's code generator would write it.
 * Every property falls back to its constructor default when its key is absent.
 */
class LiveTvMasterCategoryJsonAdapter(moshi: Moshi) : JsonAdapter<LiveTvMasterCategory>() {
    private val options: JsonReader.Options = JsonReader.Options.of("live_tv_cat_id", "live_tv_cat_name", "live_tv_cat_url", "is_adult_cat", "category_ops_id", "channel_count")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "catId")

    @field:StrictJsonBoolean
    private val booleanAtStrictJsonBooleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        Types.getFieldJsonQualifierAnnotations(javaClass, "booleanAtStrictJsonBooleanAdapter"), "isAdultCat")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "categoryOpsId")

    @Volatile
    private var constructorRef: Constructor<LiveTvMasterCategory>? = null

    override fun toString(): String = buildString(42) { append("GeneratedJsonAdapter(LiveTvMasterCategory)") }

    override fun fromJson(reader: JsonReader): LiveTvMasterCategory {
        var catId: String? = null
        var catName: String? = null
        var catUrl: String? = null
        var isAdultCat: Boolean? = false
        var categoryOpsId: Int? = null
        var channelCount: Int? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    catId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("catId", "live_tv_cat_id", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    catName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("catName", "live_tv_cat_name", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    catUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("catUrl", "live_tv_cat_url", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    isAdultCat = booleanAtStrictJsonBooleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isAdultCat", "is_adult_cat", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    categoryOpsId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    channelCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xffffffc0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly.
            @Suppress("UNCHECKED_CAST")
            return LiveTvMasterCategory(
                catId = catId as String,
                catName = catName as String,
                catUrl = catUrl as String,
                isAdultCat = isAdultCat as Boolean,
                categoryOpsId = categoryOpsId,
                channelCount = channelCount,
            )
        }
        // Reflectively invoke the synthetic defaults constructor; each bit still set in mask0
        // makes it use that parameter's default.
        val localConstructor: Constructor<LiveTvMasterCategory> = this.constructorRef ?: LiveTvMasterCategory::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            Int::class.javaObjectType,
            Int::class.javaObjectType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            catId,
            catName,
            catUrl,
            isAdultCat,
            categoryOpsId,
            channelCount,
            mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: LiveTvMasterCategory?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("live_tv_cat_id")
        stringAdapter.toJson(writer, value_.catId)
        writer.name("live_tv_cat_name")
        stringAdapter.toJson(writer, value_.catName)
        writer.name("live_tv_cat_url")
        stringAdapter.toJson(writer, value_.catUrl)
        writer.name("is_adult_cat")
        booleanAtStrictJsonBooleanAdapter.toJson(writer, value_.isAdultCat)
        writer.name("category_ops_id")
        nullableIntAdapter.toJson(writer, value_.categoryOpsId)
        writer.name("channel_count")
        nullableIntAdapter.toJson(writer, value_.channelCount)
        writer.endObject()
    }
}
