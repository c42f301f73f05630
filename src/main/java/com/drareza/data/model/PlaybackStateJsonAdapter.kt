/*
 * Reads and writes PlaybackState as a JSON object with snake_case keys through Moshi. The options
 * table maps each key to an index, and fromJson dispatches on that index. One delegate adapter per
 * value type serves every field of that type. fromJson collects values into locals and clears one
 * bit of mask0 for each key it sees. It then builds the object either directly or through a cached
 * reflective constructor that applies the class's default values for keys that were absent. toJson
 * emits all twenty names in table order, and the writer's own null handling decides how null
 * values appear.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class PlaybackStateJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PlaybackState>() {

  /**
   * The position of each key fixes the index that selectName returns. Both the when branches and
   * the bit each branch clears in mask0 depend on that index, so inserting or reordering a key
   * means renumbering all three together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "is_playing",
      "content_type",
      "content_name",
      "content_id",
      "format",
      "started_at",
      "duration_seconds",
      "rebuffer_count",
      "rebuffer_timestamps",
      "wifi_signal_strength",
      "wifi_bars",
      "error_code",
      "play_template",
      "play_url",
      "play_url_resolved",
      "play_source_key",
      "osp1_url",
      "osp2_url",
      "osp1_token",
      "osp2_token",
  )

  /**
   * The third argument only names the property in error messages. Adapters are shared by type, so
   * nullableStringAdapter alone handles all thirteen string keys.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isPlaying")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "contentType")

  /**
   * javaObjectType asks for the boxed type so this adapter may return null. booleanAdapter and
   * intAdapter use primitive types and must never yield null.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "startedAt")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "durationSeconds")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "rebufferCount")

  private val nullableListOfDoubleAdapter: JsonAdapter<List<Double>?> = run {
    val type = Types.newParameterizedType(List::class.java, Double::class.javaObjectType)
    moshi.adapter(type, emptySet(), "rebufferTimestamps")
  }

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "wifiSignalStrength")

  /**
   * Looked up on first need and reused afterwards. With Volatile, a finished lookup is visible to
   * other threads, and a race only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PlaybackState>? = null

  override fun toString(): String = "GeneratedJsonAdapter(PlaybackState)"

  override fun fromJson(reader: JsonReader): PlaybackState {
    var isPlaying: Boolean = false
    var contentType: String? = null
    var contentName: String? = null
    var contentId: String? = null
    var format: String? = null
    var startedAt: Double? = null
    var durationSeconds: Long? = null
    var rebufferCount: Int = 0
    var rebufferTimestamps: List<Double>? = null
    var wifiSignalStrength: Int? = null
    var wifiBars: Int? = null
    var errorCode: String? = null
    var playTemplate: String? = null
    var playUrl: String? = null
    var playUrlResolved: String? = null
    var playSourceKey: String? = null
    var osp1Url: String? = null
    var osp2Url: String? = null
    var osp1Token: String? = null
    var osp2Token: String? = null
    // mask0 starts with all 32 bits set, and index n clears bit n. After the loop, any set bit
    // among the low 20 marks a key missing from the JSON. Example: an object holding only
    // is_playing and rebuffer_count clears bits 0 and 7, leaving 0xFFFFFF7E.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys have both name and value consumed, so extra fields are tolerated. A
          // duplicate known key simply overwrites the earlier value.
          reader.skipName()
          reader.skipValue()
        }

        0 -> {
          // The target is non-null, so an explicit JSON null throws here. Only a missing key falls
          // back to the class default.
          isPlaying = booleanAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("isPlaying", "is_playing", reader)
          mask0 = mask0 and 0xFFFFFFFE.toInt()
        }

        1 -> {
          // An explicit JSON null still clears this bit, so the property ends up null rather than
          // taking its declared default.
          contentType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFD.toInt()
        }

        2 -> {
          contentName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFB.toInt()
        }

        3 -> {
          contentId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFF7.toInt()
        }

        4 -> {
          format = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFEF.toInt()
        }

        5 -> {
          startedAt = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFDF.toInt()
        }

        6 -> {
          durationSeconds = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFBF.toInt()
        }

        7 -> {
          // Same rule as is_playing: a literal null is an error, while absence leaves 0 as a
          // placeholder that the defaults constructor replaces.
          rebufferCount = intAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("rebufferCount", "rebuffer_count", reader)
          mask0 = mask0 and 0xFFFFFF7F.toInt()
        }

        8 -> {
          // The list adapter was requested with boxed Double elements, matching List<Double> as
          // Kotlin sees it.
          rebufferTimestamps = nullableListOfDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFEFF.toInt()
        }

        9 -> {
          wifiSignalStrength = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFDFF.toInt()
        }

        10 -> {
          wifiBars = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFBFF.toInt()
        }

        11 -> {
          errorCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFF7FF.toInt()
        }

        12 -> {
          playTemplate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFEFFF.toInt()
        }

        13 -> {
          playUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFDFFF.toInt()
        }

        14 -> {
          playUrlResolved = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFBFFF.toInt()
        }

        15 -> {
          playSourceKey = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFF7FFF.toInt()
        }

        16 -> {
          osp1Url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFEFFFF.toInt()
        }
        17 -> {
          osp2Url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFDFFFF.toInt()
        }
        18 -> {
          osp1Token = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFBFFFF.toInt()
        }
        19 -> {
          osp2Token = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFF7FFFF.toInt()
        }
      }
    }
    // Must balance beginObject before returning. Otherwise the reader is left inside the object
    // for whoever reads next.
    reader.endObject()
    // All 20 fields present: call the primary constructor; otherwise let the defaults constructor fill the gaps.
    if (mask0 == 0xFFF00000.toInt()) {
      // Reached only when every key was read, so no default is needed and reflection is skipped.
      return PlaybackState(
          isPlaying = isPlaying,
          contentType = contentType,
          contentName = contentName,
          contentId = contentId,
          format = format,
          startedAt = startedAt,
          durationSeconds = durationSeconds,
          rebufferCount = rebufferCount,
          rebufferTimestamps = rebufferTimestamps,
          wifiSignalStrength = wifiSignalStrength,
          wifiBars = wifiBars,
          errorCode = errorCode,
          playTemplate = playTemplate,
          playUrl = playUrl,
          playUrlResolved = playUrlResolved,
          playSourceKey = playSourceKey,
          osp1Url = osp1Url,
          osp2Url = osp2Url,
          osp1Token = osp1Token,
          osp2Token = osp2Token,
      )
    } else {
      // The signature is the twenty property types, then an Int for the mask, then the marker
      // type. This matches the constructor Kotlin provides for classes with default parameter
      // values. Any change to PlaybackState's parameter list or types must be mirrored here, or
      // getDeclaredConstructor throws.
      val localConstructor: Constructor<PlaybackState> = this.constructorRef ?:
          PlaybackState::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, String::class.java,
              String::class.java, String::class.java, String::class.java,
              Double::class.javaObjectType, Long::class.javaObjectType, Int::class.javaPrimitiveType,
              List::class.java, Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      // Each set bit of mask0 among the low 20 makes the constructor use the declared default for
      // that position, discarding the placeholder local. The trailing null fills the marker
      // parameter.
      return localConstructor.newInstance(isPlaying, contentType, contentName, contentId, format, startedAt,
          durationSeconds, rebufferCount, rebufferTimestamps, wifiSignalStrength, wifiBars, errorCode,
          playTemplate, playUrl, playUrlResolved, playSourceKey, osp1Url, osp2Url, osp1Token, osp2Token, mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: PlaybackState?) {
    if (value == null) {
      // Null is rejected rather than written; callers that need null output wrap this adapter with
      // nullSafe.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written on each call, so a round trip through fromJson takes the
    // direct-constructor path.
    writer.beginObject()
    writer.name("is_playing")
    booleanAdapter.toJson(writer, value.isPlaying)
    writer.name("content_type")
    nullableStringAdapter.toJson(writer, value.contentType)
    writer.name("content_name")
    nullableStringAdapter.toJson(writer, value.contentName)
    writer.name("content_id")
    nullableStringAdapter.toJson(writer, value.contentId)
    writer.name("format")
    nullableStringAdapter.toJson(writer, value.format)
    writer.name("started_at")
    nullableDoubleAdapter.toJson(writer, value.startedAt)
    writer.name("duration_seconds")
    nullableLongAdapter.toJson(writer, value.durationSeconds)
    writer.name("rebuffer_count")
    intAdapter.toJson(writer, value.rebufferCount)
    writer.name("rebuffer_timestamps")
    nullableListOfDoubleAdapter.toJson(writer, value.rebufferTimestamps)
    writer.name("wifi_signal_strength")
    nullableIntAdapter.toJson(writer, value.wifiSignalStrength)
    writer.name("wifi_bars")
    nullableIntAdapter.toJson(writer, value.wifiBars)
    writer.name("error_code")
    nullableStringAdapter.toJson(writer, value.errorCode)
    writer.name("play_template")
    nullableStringAdapter.toJson(writer, value.playTemplate)
    writer.name("play_url")
    nullableStringAdapter.toJson(writer, value.playUrl)
    writer.name("play_url_resolved")
    nullableStringAdapter.toJson(writer, value.playUrlResolved)
    writer.name("play_source_key")
    nullableStringAdapter.toJson(writer, value.playSourceKey)
    writer.name("osp1_url")
    nullableStringAdapter.toJson(writer, value.osp1Url)
    writer.name("osp2_url")
    nullableStringAdapter.toJson(writer, value.osp2Url)
    writer.name("osp1_token")
    nullableStringAdapter.toJson(writer, value.osp1Token)
    writer.name("osp2_token")
    nullableStringAdapter.toJson(writer, value.osp2Token)
    writer.endObject()
  }
}
