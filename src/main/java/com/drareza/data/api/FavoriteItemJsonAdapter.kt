/*
 * Reads and writes FavoriteItem JSON objects through Moshi. fromJson makes one pass over the
 * object, matching keys against a fixed option list, decoding each value with a per-type delegate
 * adapter and clearing a bit in mask0 for each optional key seen. If all optional keys appeared it
 * calls the primary constructor; otherwise it calls Kotlin's synthetic defaults constructor, found
 * by reflection once and cached in constructorRef. toJson writes every property under its
 * snake_case key.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GENERATED — JsonAdapter for FavoriteItem.
 */
class FavoriteItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FavoriteItem>() {

    /**
     * Order matters: selectName returns the index into this list, and the when branches 0 to 7 in
     * fromJson assume exactly this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "content_type",
        "content_id",
        "tmdb_id",
        "name",
        "image_url",
        "stream_id",
        "added_at",
        "row_version",
    )

    /**
     * Non-null delegate used only for content_type; a JSON null from it becomes an unexpectedNull
     * error in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "contentType")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "contentId")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "addedAt")

    /**
     * Primitive long type, unlike the boxed type above that lets added_at be null; fromJson
     * rejects a JSON null for row_version instead of using 0.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType!!, emptySet(), "rowVersion")

    /**
     * Filled lazily by the first fromJson call that needs defaults; two threads racing here may
     * both look it up, but both store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<FavoriteItem>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("FavoriteItem").append(')')
    }

    override fun fromJson(reader: JsonReader): FavoriteItem {
        var contentType: String? = null
        var contentId: String? = null
        var tmdbId: String? = null
        var name: String? = null
        var imageUrl: String? = null
        var streamId: String? = null
        var addedAt: Long? = null
        var rowVersion: Long = 0
        // Each optional field that is present in the JSON clears its bit; set bits select the constructor default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped, name then value, so extra fields do not fail
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // content_type clears no bit because it has no default, so its presence is
                    // checked after the loop through missingProperty.
                    contentType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("contentType", "content_type", reader)
                }

                1 -> {
                    contentId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    tmdbId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }

                3 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }

                4 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    streamId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }

                6 -> {
                    addedAt = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }

                7 -> {
                    rowVersion = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("rowVersion", "row_version", reader)
                    mask0 = mask0 and 0x80.inv()
                }
            }
        }
        reader.endObject()

        // All optional fields were present, so the primary constructor can be used.
        if (mask0 == -255) {
            // -255 is -1 with bits 1 to 7 (0x2 through 0x80) cleared, so every optional key was
            // seen; an explicit JSON null for a nullable key still clears its bit.
            return FavoriteItem(
                contentType = contentType ?: throw Util.missingProperty("contentType", "content_type", reader),
                contentId = contentId,
                tmdbId = tmdbId,
                name = name,
                imageUrl = imageUrl,
                streamId = streamId,
                addedAt = addedAt,
                rowVersion = rowVersion,
            )
        }

        // Example: JSON with only content_type and name leaves mask0 = -1 and 0x8.inv() = -9, so
        // this reflective path runs and the other six properties get their class defaults.
        val localConstructor: Constructor<FavoriteItem> = this.constructorRef
            ?: FavoriteItem::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaObjectType,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // Arguments follow the parameter types above: the eight properties, then mask0 whose set
        // bits select defaults, then null for the marker parameter.
        return localConstructor.newInstance(
            contentType ?: throw Util.missingProperty("contentType", "content_type", reader),
            contentId,
            tmdbId,
            name,
            imageUrl,
            streamId,
            addedAt,
            rowVersion,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: FavoriteItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null; whether nulls reach the output depends
        // on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("content_type")
        stringAdapter.toJson(writer, value_.contentType)
        writer.name("content_id")
        nullableStringAdapter.toJson(writer, value_.contentId)
        writer.name("tmdb_id")
        nullableStringAdapter.toJson(writer, value_.tmdbId)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("stream_id")
        nullableStringAdapter.toJson(writer, value_.streamId)
        writer.name("added_at")
        nullableLongAdapter.toJson(writer, value_.addedAt)
        writer.name("row_version")
        longAdapter.toJson(writer, value_.rowVersion)
        writer.endObject()
    }
}
