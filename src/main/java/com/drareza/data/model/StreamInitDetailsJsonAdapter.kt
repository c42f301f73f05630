/*
 * Converts JSON objects to and from StreamInitDetails with Moshi, reading and writing thirteen
 * snake_case keys that map to nullable fields. While reading, fromJson stores each known value in
 * a local variable and clears one bit of a mask per key it saw. The mask then picks how the object
 * is built: the plain constructor when every key appeared, or a reflected constructor that lets
 * Kotlin fill in defaults for missing keys. That reflected constructor is looked up once and
 * cached in constructorRef. toJson writes all thirteen keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StreamInitDetailsJsonAdapter (
    moshi: Moshi
) : JsonAdapter<StreamInitDetails>() {
    /**
     * The position of each name here is its index from selectName, the matching branch in fromJson
     * and the mask bit it clears, so reordering or inserting names means changing all three
     * together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("container",
            "file_size_bytes", "duration_ms", "range_supported", "moov_position",
            "moov_offset_bytes", "moov_size_bytes", "faststart", "recommended_min_prefetch_bytes",
            "jug_only_possible", "reason", "video", "audio")

    /**
     * Each value adapter is shared by every field of its type, for example "container",
     * "moov_position" and "reason" for this one, so the last argument names only the first such
     * field.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "container")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "fileSizeBytes")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "rangeSupported")

    private val nullableStreamInitVideoAdapter: JsonAdapter<StreamInitVideo?> =
            moshi.adapter(StreamInitVideo::class.java, emptySet(), "video")

    private val nullableStreamInitAudioAdapter: JsonAdapter<StreamInitAudio?> =
            moshi.adapter(StreamInitAudio::class.java, emptySet(), "audio")

    /**
     * Starts empty and is filled on the first read that lacks a key; two threads may both look the
     * constructor up, and whichever stores last wins.
     */
    @Volatile
    private var constructorRef: Constructor<StreamInitDetails>? = null

    /**
     * The capacity of 39 is the exact length of "GeneratedJsonAdapter(StreamInitDetails)": 21
     * characters, plus 17, plus 1.
     */
    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("StreamInitDetails").append(')') }

    override fun fromJson(reader: JsonReader): StreamInitDetails {

        reader.beginObject()
        var container: String? = null
        var fileSizeBytes: Long? = null
        var durationMs: Long? = null
        var rangeSupported: Boolean? = null
        var moovPosition: String? = null
        var moovOffsetBytes: Long? = null
        var moovSizeBytes: Long? = null
        var faststart: Boolean? = null
        var recommendedMinPrefetchBytes: Long? = null
        var jugOnlyPossible: Boolean? = null
        var reason: String? = null
        var video: StreamInitVideo? = null
        var audio: StreamInitAudio? = null
        // All 32 bits start set, and a set bit marks a field that was absent from the JSON; only
        // the low 13 bits are ever cleared.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are dropped together with their values, so extra keys in
                    // the input never cause an error.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    container = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value is an explicit null, so an
                    // explicit null is passed to the object as null instead of falling back to the
                    // field's default; a repeated key overwrites the earlier value.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    fileSizeBytes = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    durationMs = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    rangeSupported = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    moovPosition = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    moovOffsetBytes = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    moovSizeBytes = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    faststart = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    recommendedMinPrefetchBytes = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    jugOnlyPossible = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    reason = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    video = nullableStreamInitVideoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    audio = nullableStreamInitAudioAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffe000 means bits 0 through 12 are all cleared, so every key was seen; for example,
        // a JSON object with only "container" and "duration_ms" leaves a mask of 0xfffffffa and
        // takes the else branch.
        return if (mask0 == 0xffffe000.toInt()) {
            StreamInitDetails(
                container = container,
                fileSizeBytes = fileSizeBytes,
                durationMs = durationMs,
                rangeSupported = rangeSupported,
                moovPosition = moovPosition,
                moovOffsetBytes = moovOffsetBytes,
                moovSizeBytes = moovSizeBytes,
                faststart = faststart,
                recommendedMinPrefetchBytes = recommendedMinPrefetchBytes,
                jugOnlyPossible = jugOnlyPossible,
                reason = reason,
                video = video,
                audio = audio
            )
        } else {
            // The lookup takes the thirteen field types, then an Int for the mask and Moshi's
            // marker class, which together match the constructor Kotlin generates for default
            // arguments.
            val localConstructor: Constructor<StreamInitDetails> =
                this.constructorRef ?:
                    StreamInitDetails::class.java.getDeclaredConstructor(String::class.java,
                        Long::class.javaObjectType, Long::class.javaObjectType,
                        Boolean::class.javaObjectType, String::class.java, Long::class.javaObjectType,
                        Long::class.javaObjectType, Boolean::class.javaObjectType,
                        Long::class.javaObjectType, Boolean::class.javaObjectType,
                        String::class.java, StreamInitVideo::class.java, StreamInitAudio::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            // Inside that constructor, each set mask bit makes Kotlin use the field's declared
            // default and ignore the null passed here; the trailing null fills the marker
            // parameter.
            localConstructor.newInstance(
                container,
                fileSizeBytes,
                durationMs,
                rangeSupported,
                moovPosition,
                moovOffsetBytes,
                moovSizeBytes,
                faststart,
                recommendedMinPrefetchBytes,
                jugOnlyPossible,
                reason,
                video,
                audio,
                mask0,
                null
            )
        }
    }

    override fun toJson(
            writer: JsonWriter,
            `value_`: StreamInitDetails?
    ) {
        // A null object cannot be written here; callers who need to write null must wrap the
        // adapter with nullSafe().
        if (`value_` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All keys are written, null ones included, in the same order as options; whether
        // null-valued keys appear in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("container")
        nullableStringAdapter.toJson(writer, `value_`.container)
        writer.name("file_size_bytes")
        nullableLongAdapter.toJson(writer, `value_`.fileSizeBytes)
        writer.name("duration_ms")
        nullableLongAdapter.toJson(writer, `value_`.durationMs)
        writer.name("range_supported")
        nullableBooleanAdapter.toJson(writer, `value_`.rangeSupported)
        writer.name("moov_position")
        nullableStringAdapter.toJson(writer, `value_`.moovPosition)
        writer.name("moov_offset_bytes")
        nullableLongAdapter.toJson(writer, `value_`.moovOffsetBytes)
        writer.name("moov_size_bytes")
        nullableLongAdapter.toJson(writer, `value_`.moovSizeBytes)
        writer.name("faststart")
        nullableBooleanAdapter.toJson(writer, `value_`.faststart)
        writer.name("recommended_min_prefetch_bytes")
        nullableLongAdapter.toJson(writer, `value_`.recommendedMinPrefetchBytes)
        writer.name("jug_only_possible")
        nullableBooleanAdapter.toJson(writer, `value_`.jugOnlyPossible)
        writer.name("reason")
        nullableStringAdapter.toJson(writer, `value_`.reason)
        writer.name("video")
        nullableStreamInitVideoAdapter.toJson(writer, `value_`.video)
        writer.name("audio")
        nullableStreamInitAudioAdapter.toJson(writer, `value_`.audio)
        writer.endObject()
    }
}
