/*
 * Converts StreamInitResponse objects to and from JSON objects whose snake_case keys are listed in
 * options. fromJson walks the object once and hands each key, by its index in options, to the
 * shared adapter for that value type. It records in a bitmask which defaulted parameters were
 * seen, then builds the result through either the primary constructor or Kotlin's defaults
 * constructor, which is cached in constructorRef. toJson writes the same thirteen keys in the same
 * order, reading the Raw-suffixed properties back under the key each came from.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StreamInitResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StreamInitResponse>() {
  /**
   * Index order must match the when branches in fromJson, because selectName returns a key's
   * position here; reordering or inserting a name without renumbering the branches and mask bits
   * would send values to the wrong parameters.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "status",
      "stream_init",
      "stream_url_hash",
      "container",
      "file_size_bytes",
      "range_supported",
      "moov_position",
      "moov_offset_bytes",
      "moov_size_bytes",
      "faststart",
      "recommended_min_prefetch_bytes",
      "jug_only_possible",
      "reason"
  )

  /**
   * Non-null adapter used only for status; the last argument names the property in error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "status")

  private val nullableStreamInitDetailsAdapter: JsonAdapter<StreamInitDetails?> =
      moshi.adapter(StreamInitDetails::class.java, setOf(), "streamInit")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, setOf(),
      "streamUrlHash")

  /**
   * javaObjectType requests a boxed Long, so a JSON null reads as null instead of failing as a
   * primitive would.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      setOf(), "fileSizeBytesRaw")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      setOf(), "rangeSupportedRaw")

  @Volatile
  private var constructorRef: Constructor<StreamInitResponse>? = null

  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("StreamInitResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): StreamInitResponse {
    reader.beginObject()
    // A cleared bit marks a parameter that was read from the JSON.
    var mask0 = -1
    // Status gets no mask bit because it has no default; a null here is checked after the loop
    // instead.
    var status: String? = null
    var streamInit: StreamInitDetails? = null
    var streamUrlHash: String? = null
    var container: String? = null
    var fileSizeBytes: Long? = null
    var rangeSupported: Boolean? = null
    var moovPosition: String? = null
    var moovOffsetBytes: Long? = null
    var moovSizeBytes: Long? = null
    var faststart: Boolean? = null
    var recommendedMinPrefetchBytes: Long? = null
    var jugOnlyPossible: Boolean? = null
    var reason: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for status fails here with unexpectedNull, while an absent key
        // fails later with missingProperty; for every key, a repeated name overwrites the earlier
        // value.
        0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        1 -> {
          streamInit = nullableStreamInitDetailsAdapter.fromJson(reader)
          // Bit n is cleared for option n, so bits 1 to 12 track the twelve defaulted parameters
          // and bit 0 (status) stays set; a key present with a null value still clears its bit, so
          // that parameter gets null rather than its default.
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          streamUrlHash = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          container = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          fileSizeBytes = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          rangeSupported = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          moovPosition = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          moovOffsetBytes = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          moovSizeBytes = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          faststart = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          recommendedMinPrefetchBytes = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          jugOnlyPossible = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        12 -> {
          reason = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 12).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -8191 is -1 with bits 1 to 12 cleared (8190 is 0x1FFE), meaning all twelve optional keys
    // appeared; if only reason is missing, bit 12 stays set, mask0 is -4095, and the else branch
    // runs.
    if (mask0 == -8191) {
      // Every parameter with a default value was present.
      return StreamInitResponse(
          status = status ?: throw Util.missingProperty("status", "status", reader),
          streamInit = streamInit,
          streamUrlHash = streamUrlHash,
          containerRaw = container,
          fileSizeBytesRaw = fileSizeBytes,
          rangeSupportedRaw = rangeSupported,
          moovPositionRaw = moovPosition,
          moovOffsetBytesRaw = moovOffsetBytes,
          moovSizeBytesRaw = moovSizeBytes,
          faststartRaw = faststart,
          recommendedMinPrefetchBytesRaw = recommendedMinPrefetchBytes,
          jugOnlyPossibleRaw = jugOnlyPossible,
          reasonRaw = reason
      )
    } else {
      // Missing parameters take their defaults through the synthetic defaults constructor.
      val localConstructor: Constructor<StreamInitResponse> = this.constructorRef
          ?: StreamInitResponse::class.java.getDeclaredConstructor(String::class.java,
              StreamInitDetails::class.java, String::class.java, String::class.java,
              Long::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
              Long::class.javaObjectType, Long::class.javaObjectType, Boolean::class.javaObjectType,
              Long::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            // Stored so the reflective lookup runs once per adapter instance.
            this.constructorRef = it
          }
      // Arguments follow the declared parameter order; set bits in mask0 tell the defaults
      // constructor which parameters to replace with their defaults, and the trailing null fills
      // the DefaultConstructorMarker slot. Status is still required on this path.
      return localConstructor.newInstance(
          status ?: throw Util.missingProperty("status", "status", reader),
          streamInit,
          streamUrlHash,
          container,
          fileSizeBytes,
          rangeSupported,
          moovPosition,
          moovOffsetBytes,
          moovSizeBytes,
          faststart,
          recommendedMinPrefetchBytes,
          jugOnlyPossible,
          reason,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: StreamInitResponse?) {
    if (value_ == null) {
      // Callers that need to write null must wrap this adapter with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written in options order; for null-valued properties, Moshi drops the pending name
    // unless the writer has serializeNulls enabled.
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("stream_init")
    nullableStreamInitDetailsAdapter.toJson(writer, value_.streamInit)
    writer.name("stream_url_hash")
    nullableStringAdapter.toJson(writer, value_.streamUrlHash)
    writer.name("container")
    // containerRaw is written under container, the key fromJson reads into it, so a written object
    // reads back to the same values.
    nullableStringAdapter.toJson(writer, value_.containerRaw)
    writer.name("file_size_bytes")
    nullableLongAdapter.toJson(writer, value_.fileSizeBytesRaw)
    writer.name("range_supported")
    nullableBooleanAdapter.toJson(writer, value_.rangeSupportedRaw)
    writer.name("moov_position")
    nullableStringAdapter.toJson(writer, value_.moovPositionRaw)
    writer.name("moov_offset_bytes")
    nullableLongAdapter.toJson(writer, value_.moovOffsetBytesRaw)
    writer.name("moov_size_bytes")
    nullableLongAdapter.toJson(writer, value_.moovSizeBytesRaw)
    writer.name("faststart")
    nullableBooleanAdapter.toJson(writer, value_.faststartRaw)
    writer.name("recommended_min_prefetch_bytes")
    nullableLongAdapter.toJson(writer, value_.recommendedMinPrefetchBytesRaw)
    writer.name("jug_only_possible")
    nullableBooleanAdapter.toJson(writer, value_.jugOnlyPossibleRaw)
    writer.name("reason")
    nullableStringAdapter.toJson(writer, value_.reasonRaw)
    writer.endObject()
  }
}
