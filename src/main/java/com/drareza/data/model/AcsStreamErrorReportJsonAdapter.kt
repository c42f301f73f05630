/*
 * Converts AcsStreamErrorReport objects to and from JSON objects with snake_case keys, delegating
 * each value to a String, nullable String or Double adapter obtained from the Moshi instance.
 * fromJson reads keys in any order into local variables and records in a bitmask which optional
 * keys it saw. It then calls either the primary constructor or, when some optional keys were
 * absent, the Kotlin defaults constructor through reflection. That reflective constructor is
 * looked up once and cached in a field shared across calls. toJson writes every property back in a
 * fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AcsStreamErrorReportJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AcsStreamErrorReport>() {
  /**
   * The position of each key here is the index selectName returns, so the when branches in
   * fromJson and the mask bit each branch clears (bit n for index n) must stay aligned with this
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device_key", "account_number",
      "email", "stream_id", "stream_type", "stream_title", "device_type", "device_model",
      "what_happened", "event_time", "event_time_local", "crash_type", "app_version",
      "app_codeword", "play_source_key", "play_template", "play_url", "play_url_resolved",
      "osp1_url", "osp2_url", "osp1_token", "osp2_token")

  /**
   * One instance serves all eighteen nullable string properties.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "deviceKey")

  /**
   * Used for the three non-null String properties whatHappened, crashType and appVersion, whose
   * JSON nulls are rejected in fromJson instead of being stored.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "whatHappened")

  /**
   * A primitive double adapter, so eventTime has no null or default: a JSON null fails while
   * reading and an absent key fails after the loop.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "eventTime")

  /**
   * Lazily filled on the first reflective build; volatile so one thread's lookup becomes visible
   * to others, while concurrent first calls may each look it up and store an equivalent reference.
   */
  @Volatile
  private var constructorRef: Constructor<AcsStreamErrorReport>? = null

  override fun toString(): String = "GeneratedJsonAdapter(AcsStreamErrorReport)"

  /**
   * Locals left null stand for keys not yet seen, until the constructor call decides between a
   * default, a null value and an error.
   */
  override fun fromJson(reader: JsonReader): AcsStreamErrorReport {
    var deviceKey: String? = null
    var accountNumber: String? = null
    var email: String? = null
    var streamId: String? = null
    var streamType: String? = null
    var streamTitle: String? = null
    var deviceType: String? = null
    var deviceModel: String? = null
    var whatHappened: String? = null
    var eventTime: Double? = null
    var eventTimeLocal: String? = null
    var crashType: String? = null
    var appVersion: String? = null
    var appCodeword: String? = null
    var playSourceKey: String? = null
    var playTemplate: String? = null
    var playUrl: String? = null
    var playUrlResolved: String? = null
    var osp1Url: String? = null
    var osp2Url: String? = null
    var osp1Token: String? = null
    var osp2Token: String? = null
    // Starts with all 32 bits set; reading the optional key at index n clears bit n, so a bit
    // still set afterwards means that parameter should take its default, while the required keys
    // at indices 8, 9, 11 and 12 never clear theirs.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key repeats, the later value overwrites the earlier one and its bit simply stays
      // cleared.
      when (reader.selectName(options)) {
        0 -> {
          deviceKey = nullableStringAdapter.fromJson(reader)
          // An explicit JSON null still clears the bit, so it replaces any default with null
          // rather than falling back to the default.
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          accountNumber = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          streamId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          streamType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          streamTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          deviceType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        7 -> {
          deviceModel = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 128.inv()
        }
        8 -> {
          // A JSON null here throws at once; an absent key is caught only after the loop, by
          // missingProperty.
          whatHappened = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("whatHappened", "what_happened", reader)
        }
        9 -> {
          eventTime = doubleAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("eventTime", "event_time", reader)
        }
        10 -> {
          eventTimeLocal = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1024.inv()
        }
        11 -> {
          crashType = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("crashType", "crash_type", reader)
        }
        12 -> {
          appVersion = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("appVersion", "app_version", reader)
        }
        13 -> {
          appCodeword = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8192.inv()
        }
        14 -> {
          playSourceKey = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 16384.inv()
        }
        15 -> {
          playTemplate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 32768.inv()
        }
        16 -> {
          playUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 65536.inv()
        }
        17 -> {
          playUrlResolved = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 131072.inv()
        }
        18 -> {
          osp1Url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 262144.inv()
        }
        19 -> {
          osp2Url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 524288.inv()
        }
        20 -> {
          osp1Token = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1048576.inv()
        }
        21 -> {
          osp2Token = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2097152.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed to leave the reader at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffc0_1b00 has bits 8, 9, 11 and 12 set (the required keys, which never clear their bits)
    // plus bits 22 to 31 (no key), so equality means every optional key appeared; a payload
    // lacking only email leaves bit 2 set, giving 0xffc0_1b04 and the reflective path.
    if (mask0 == 0xffc0_1b00.toInt()) {
      // All parameters with defaults are present, invoke the constructor directly
      return AcsStreamErrorReport(
          deviceKey = deviceKey,
          accountNumber = accountNumber,
          email = email,
          streamId = streamId,
          streamType = streamType,
          streamTitle = streamTitle,
          deviceType = deviceType,
          deviceModel = deviceModel,
          whatHappened = whatHappened ?: throw Util.missingProperty("whatHappened", "what_happened",
              reader),
          eventTime = eventTime ?: throw Util.missingProperty("eventTime", "event_time", reader),
          eventTimeLocal = eventTimeLocal,
          crashType = crashType ?: throw Util.missingProperty("crashType", "crash_type", reader),
          appVersion = appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
          appCodeword = appCodeword,
          playSourceKey = playSourceKey,
          playTemplate = playTemplate,
          playUrl = playUrl,
          playUrlResolved = playUrlResolved,
          osp1Url = osp1Url,
          osp2Url = osp2Url,
          osp1Token = osp1Token,
          osp2Token = osp2Token
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<AcsStreamErrorReport> = this.constructorRef ?:
          AcsStreamErrorReport::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Double::class.javaPrimitiveType, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing mask tells the defaults constructor which parameters to replace with their
      // declared defaults, and the final null fills its marker parameter; required properties are
      // still checked for absence on this path.
      val result = localConstructor.newInstance(
          deviceKey,
          accountNumber,
          email,
          streamId,
          streamType,
          streamTitle,
          deviceType,
          deviceModel,
          whatHappened ?: throw Util.missingProperty("whatHappened", "what_happened", reader),
          eventTime ?: throw Util.missingProperty("eventTime", "event_time", reader),
          eventTimeLocal,
          crashType ?: throw Util.missingProperty("crashType", "crash_type", reader),
          appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
          appCodeword,
          playSourceKey,
          playTemplate,
          playUrl,
          playUrlResolved,
          osp1Url,
          osp2Url,
          osp1Token,
          osp2Token,
          mask0,
          null
      )
      return result
    }
  }

  /**
   * Keys are written in the same order as the options list; a null instance throws instead of
   * producing JSON null, and whether null properties appear in the output depends on the writer's
   * serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: AcsStreamErrorReport?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_key")
    nullableStringAdapter.toJson(writer, value.deviceKey)
    writer.name("account_number")
    nullableStringAdapter.toJson(writer, value.accountNumber)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value.email)
    writer.name("stream_id")
    nullableStringAdapter.toJson(writer, value.streamId)
    writer.name("stream_type")
    nullableStringAdapter.toJson(writer, value.streamType)
    writer.name("stream_title")
    nullableStringAdapter.toJson(writer, value.streamTitle)
    writer.name("device_type")
    nullableStringAdapter.toJson(writer, value.deviceType)
    writer.name("device_model")
    nullableStringAdapter.toJson(writer, value.deviceModel)
    writer.name("what_happened")
    // Non-null properties go through stringAdapter, mirroring their strict read path.
    stringAdapter.toJson(writer, value.whatHappened)
    writer.name("event_time")
    // Written as a JSON number; JsonWriter rejects NaN and infinite values unless it is lenient.
    doubleAdapter.toJson(writer, value.eventTime)
    writer.name("event_time_local")
    nullableStringAdapter.toJson(writer, value.eventTimeLocal)
    writer.name("crash_type")
    stringAdapter.toJson(writer, value.crashType)
    writer.name("app_version")
    stringAdapter.toJson(writer, value.appVersion)
    writer.name("app_codeword")
    nullableStringAdapter.toJson(writer, value.appCodeword)
    writer.name("play_source_key")
    nullableStringAdapter.toJson(writer, value.playSourceKey)
    writer.name("play_template")
    nullableStringAdapter.toJson(writer, value.playTemplate)
    writer.name("play_url")
    nullableStringAdapter.toJson(writer, value.playUrl)
    writer.name("play_url_resolved")
    nullableStringAdapter.toJson(writer, value.playUrlResolved)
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
