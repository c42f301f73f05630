/*
 * Converts AcsLogsRequest to and from a JSON object with snake_case keys, using one Moshi adapter
 * per field type, resolved once in the constructor. fromJson accepts keys in any order and records
 * in a bit mask which optional keys appeared. If all of them appeared it calls the primary
 * constructor; otherwise it calls a cached reflective constructor that fills the absent ones with
 * their declared defaults. toJson writes all seven keys in a fixed order. The name order in
 * options must match the when branches in fromJson.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AcsLogsRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AcsLogsRequest>() {
  /**
   * selectName returns indexes in this order, so branch 0 is app_version and branch 6 is playback;
   * reordering the names without the branches would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("app_version", "app_codeword",
      "device_info", "logs", "logcat_logs", "crash_type", "playback")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appVersion")

  /**
   * This one instance is shared by app_codeword and crash_type.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "appCodeword")

  /**
   * Shared by device_info and playback; each value is whatever Moshi decodes for Any, such as a
   * string, a Double, a list or a nested map.
   */
  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(),
      "deviceInfo")

  private val nullableListOfLogEntryAdapter: JsonAdapter<List<LogEntry>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LogEntry::class.java), emptySet(),
      "logs")

  private val nullableListOfLogcatEntryAdapter: JsonAdapter<List<LogcatEntry>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LogcatEntry::class.java), emptySet(),
      "logcatLogs")

  public override fun toString(): String = buildString(36) { append("GeneratedJsonAdapter(AcsLogsRequest)") }

  @Volatile
  private var constructorRef: Constructor<AcsLogsRequest>? = null

  public override fun fromJson(reader: JsonReader): AcsLogsRequest {
    // All 32 bits start set, and each optional key that is read clears its own bit (bit 1 for
    // app_codeword up to bit 6 for playback); bit 0, for the required app_version, is never
    // cleared. A key sent as an explicit null still clears its bit, so null is passed instead of
    // the default, and a repeated key overwrites the earlier value.
    var mask0 = -1
    var appVersion: String? = null
    var appCodeword: String? = null
    var deviceInfo: Map<String, Any>? = null
    var logs: List<LogEntry>? = null
    var logcatLogs: List<LogcatEntry>? = null
    var crashType: String? = null
    var playback: Map<String, Any>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here fails at once with unexpectedNull, while a missing key fails only after
        // the object ends, with missingProperty.
        0 -> {
          // app_version
          appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion",
              "app_version", reader)
        }
        1 -> {
          // app_codeword
          appCodeword = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFD.toInt()
        }
        2 -> {
          // device_info
          deviceInfo = nullableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFB.toInt()
        }
        3 -> {
          // logs
          logs = nullableListOfLogEntryAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFF7.toInt()
        }
        4 -> {
          // logcat_logs
          logcatLogs = nullableListOfLogcatEntryAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFEF.toInt()
        }
        5 -> {
          // crash_type
          crashType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFDF.toInt()
        }
        6 -> {
          // playback
          playback = nullableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFBF.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFF81 is -1 with bits 1 through 6 cleared, which means all six optional keys appeared.
    // Example: a body with only app_version and logs leaves 0xFFFFFFF7, so the reflective path
    // runs, and the set bits 1, 2, 4, 5 and 6 make app_codeword, device_info, logcat_logs,
    // crash_type and playback take their defaults.
    if (mask0 == 0xFFFFFF81.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AcsLogsRequest(
        appVersion = appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
        appCodeword = appCodeword,
        deviceInfo = deviceInfo,
        logs = logs,
        logcatLogs = logcatLogs,
        crashType = crashType,
        playback = playback
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<AcsLogsRequest> = this.constructorRef ?:
          AcsLogsRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Map::class.java, List::class.java, List::class.java, String::class.java, Map::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      // Arguments follow the constructor's parameter order, then the mask and a null marker;
      // appVersion is checked again because this path also needs it to be non-null.
      return localConstructor.newInstance(
        appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
        appCodeword,
        deviceInfo,
        logs,
        logcatLogs,
        crashType,
        playback,
        mask0,
        null
      )
    }
  }

  /**
   * Keys are written in a fixed order whatever order they were read in; the writer drops pairs
   * with null values unless its serializeNulls setting is on.
   */
  public override fun toJson(writer: JsonWriter, value_: AcsLogsRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("app_version")
    stringAdapter.toJson(writer, value_.appVersion)
    writer.name("app_codeword")
    nullableStringAdapter.toJson(writer, value_.appCodeword)
    writer.name("device_info")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.deviceInfo)
    writer.name("logs")
    nullableListOfLogEntryAdapter.toJson(writer, value_.logs)
    writer.name("logcat_logs")
    nullableListOfLogcatEntryAdapter.toJson(writer, value_.logcatLogs)
    writer.name("crash_type")
    nullableStringAdapter.toJson(writer, value_.crashType)
    writer.name("playback")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.playback)
    writer.endObject()
  }
}
