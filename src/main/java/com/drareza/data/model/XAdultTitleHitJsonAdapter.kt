/*
 * Converts JSON objects to XAdultTitleHit values and back with Moshi. fromJson matches each key
 * against a fixed option list, reads it through a shared delegate adapter and records which
 * optional keys appeared in a bitmask. After the object closes, the mask chooses between the plain
 * constructor and a cached reflected constructor that fills in defaults. toJson writes the eight
 * keys in a fixed order through the same delegates.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class XAdultTitleHitJsonAdapter(moshi: Moshi) : JsonAdapter<XAdultTitleHit>() {
    /**
     * Key order sets the indexes selectName returns, so it must stay in step with the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "title", "duration_sec", "image_url", "tags", "actors", "confidence", "match"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType, emptySet(), "durationSec"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "imageUrl")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "tags"
    )

    /**
     * Concurrent first calls may each look up the constructor; the last write wins.
     */
    @Volatile
    private var constructorRef: Constructor<XAdultTitleHit>? = null

    override fun toString(): String = "GeneratedJsonAdapter(XAdultTitleHit)"

    override fun fromJson(reader: JsonReader): XAdultTitleHit {
        var id: String? = null
        var title: String? = null
        var durationSec: Double? = null
        var imageUrl: String? = null
        var tags: List<String>? = null
        var actors: List<String>? = null
        var confidence: Double? = null
        var match: String? = null
        // Every bit starts set. Reading an optional key clears its bit, from bit 2 for
        // duration_sec to bit 7 for match. Bits 0 and 1, for id and title, are never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // An explicit JSON null for id or title fails here, while a missing key fails
                // after endObject with missingProperty.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                // An explicit null still clears the bit, so null is passed through rather than
                // defaulted; both give null for this class.
                2 -> { durationSec = nullableDoubleAdapter.fromJson(reader); mask0 = mask0 and 0x00000004.inv() }
                3 -> { imageUrl = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x00000008.inv() }
                4 -> { tags = nullableListOfStringAdapter.fromJson(reader); mask0 = mask0 and 0x00000010.inv() }
                5 -> { actors = nullableListOfStringAdapter.fromJson(reader); mask0 = mask0 and 0x00000020.inv() }
                6 -> { confidence = nullableDoubleAdapter.fromJson(reader); mask0 = mask0 and 0x00000040.inv() }
                7 -> { match = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x00000080.inv() }
            }
        }
        reader.endObject()
        return when {
            // -253 is -1 with bits 2 through 7 cleared, so all six optional keys were read and the
            // plain constructor can be called directly.
            mask0 == -253 -> XAdultTitleHit(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                durationSec = durationSec,
                imageUrl = imageUrl,
                tags = tags,
                actors = actors,
                confidence = confidence,
                match = match
            )
            else -> {
                // Otherwise the synthetic constructor takes the mask and a marker, and each set
                // bit makes it use that parameter's default. For example, id, title and tags alone
                // give mask -17, so every optional property except tags defaults to null.
                val ctor = constructorRef ?: XAdultTitleHit::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Double::class.javaObjectType,
                    String::class.java,
                    List::class.java,
                    List::class.java,
                    Double::class.javaObjectType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
                ctor.newInstance(
                    id ?: throw Util.missingProperty("id", "id", reader),
                    title ?: throw Util.missingProperty("title", "title", reader),
                    durationSec, imageUrl, tags, actors, confidence, match, mask0, null
                )
            }
        }
    }

    /**
     * Writes all eight names in declaration order; whether null values appear depends on the
     * writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: XAdultTitleHit?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id"); stringAdapter.toJson(writer, value_.id)
        writer.name("title"); stringAdapter.toJson(writer, value_.title)
        writer.name("duration_sec"); nullableDoubleAdapter.toJson(writer, value_.durationSec)
        writer.name("image_url"); nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("tags"); nullableListOfStringAdapter.toJson(writer, value_.tags)
        writer.name("actors"); nullableListOfStringAdapter.toJson(writer, value_.actors)
        writer.name("confidence"); nullableDoubleAdapter.toJson(writer, value_.confidence)
        writer.name("match"); nullableStringAdapter.toJson(writer, value_.match)
        writer.endObject()
    }
}
