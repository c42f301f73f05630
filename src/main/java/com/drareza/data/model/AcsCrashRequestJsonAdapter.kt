/*
 * Converts AcsCrashRequest to and from a JSON object with snake_case keys, using Moshi. fromJson
 * walks the object once, matching each key by its index in options, storing the value in a local
 * and clearing a bit in mask0 for each parameter that has a default. Once the object closes, the
 * mask decides between calling the primary constructor and a reflective defaults constructor
 * cached in constructorRef. toJson writes the fourteen keys in a fixed order. The per-type
 * adapters come from the Moshi instance at construction and serve both directions, and
 * constructorRef is the only mutable state.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AcsCrashRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AcsCrashRequest>() {
  /**
   * selectName returns the index of the matched name, so "crash_time" yields 4 and reaches branch
   * 4 of fromJson; reordering this list without renumbering those branches would send values to
   * the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("app_version",
      "app_codeword", "crash_id", "crash_type", "crash_time", "crash_time_local", "exception_data",
      "device_state", "logs_snapshot", "dns_log", "doh_hook_active", "network_probe", "wifi",
      "rebuffer_stats")

  /**
   * Shared by the three required string fields; a JSON null read through it comes back as null,
   * which fromJson turns into an unexpected-null error instead of storing it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appVersion")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "appCodeword")

  /**
   * Built on the boxed Double class so a JSON null can come back as null and be reported by
   * fromJson; crash_time has no default and must be a number.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "crashTime")

  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String,
      Any>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "exceptionData")

  private val nullableListOfLogEntryAdapter: JsonAdapter<List<LogEntry>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LogEntry::class.java), emptySet(),
          "logsSnapshot")

  private val nullableListOfMapOfStringNullableAnyAdapter:
      JsonAdapter<List<Map<String, Any?>>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(
          Map::class.java, String::class.java, Any::class.java)), emptySet(), "dnsLog")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "dohHookActive")

  /**
   * Serves network_probe, wifi and rebuffer_stats, whose map values may be null.
   */
  private val nullableMapOfStringNullableAnyAdapter:
      JsonAdapter<Map<String, Any?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
          emptySet(), "networkProbe")

  /**
   * Caches the defaults constructor that fromJson looks up by reflection. It is volatile so a
   * value stored by one thread is seen by others; two threads racing on first use may each look it
   * up, and either result works because both name the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<AcsCrashRequest>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"AcsCrashRequest"})"

  /**
   * Every local starts null, so a required field that is still null after the loop never appeared
   * in the object; for optional fields the mask, not the null, records presence.
   */
  override fun fromJson(reader: JsonReader): AcsCrashRequest {
    var appVersion: String? = null
    var exceptionData: Map<String, Any>? = null
    var deviceState: Map<String, Any>? = null
    var logsSnapshot: List<LogEntry>? = null
    var dnsLog: List<Map<String, Any?>>? = null
    var dohHookActive: Boolean? = null
    var networkProbe: Map<String, Any?>? = null
    var wifi: Map<String, Any?>? = null
    var rebufferStats: Map<String, Any?>? = null
    var appCodeword: String? = null
    var crashId: String? = null
    var crashType: String? = null
    var crashTime: Double? = null
    var crashTimeLocal: String? = null
    // Bit n stands for constructor parameter n and is cleared when that parameter's key is read,
    // even if its value is null. Bits 0, 2, 3 and 4 belong to the required fields and are never
    // cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A key repeated in the object is read again, and its later value replaces the earlier one.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A present but null app_version fails here with unexpectedNull; a missing one fails
          // after the loop with missingProperty.
          appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion",
              "app_version", reader)
        }
        1 -> {
          appCodeword = nullableStringAdapter.fromJson(reader)
          // 0xfffffffd clears bit 1, the position of appCodeword among the constructor parameters.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          crashId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("crashId", "crash_id",
              reader)
        }
        3 -> {
          crashType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("crashType",
              "crash_type", reader)
        }
        4 -> {
          crashTime = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("crashTime",
              "crash_time", reader)
        }
        5 -> {
          crashTimeLocal = nullableStringAdapter.fromJson(reader)
          // Clears bit 5; each later branch clears the bit matching its own parameter position, 6
          // through 13.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          exceptionData = nullableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          deviceState = nullableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          logsSnapshot = nullableListOfLogEntryAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          dnsLog = nullableListOfMapOfStringNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          dohHookActive = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          networkProbe = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          wifi = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          rebufferStats = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffc01d is -1 with bits 1 and 5 through 13 cleared, so this holds only when every
    // parameter with a default was present, and the plain constructor can run. For example, an
    // object with only the four required keys and wifi leaves mask0 at 0xffffefff, which fails
    // this test and takes the reflective path.
    if (mask0 == 0xffffc01d.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AcsCrashRequest(
          appVersion = appVersion ?: throw Util.missingProperty("appVersion", "app_version",
              reader),
          appCodeword = appCodeword,
          crashId = crashId ?: throw Util.missingProperty("crashId", "crash_id", reader),
          crashType = crashType ?: throw Util.missingProperty("crashType", "crash_type", reader),
          crashTime = crashTime ?: throw Util.missingProperty("crashTime", "crash_time", reader),
          crashTimeLocal = crashTimeLocal,
          exceptionData = exceptionData,
          deviceState = deviceState,
          logsSnapshot = logsSnapshot,
          dnsLog = dnsLog,
          dohHookActive = dohHookActive,
          networkProbe = networkProbe,
          wifi = wifi,
          rebufferStats = rebufferStats
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<AcsCrashRequest> = this.constructorRef
          ?: AcsCrashRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, Double::class.javaPrimitiveType,
          String::class.java, Map::class.java, Map::class.java, List::class.java, List::class.java,
          Boolean::class.javaObjectType, Map::class.java, Map::class.java, Map::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Stores the constructor so later calls with absent optional keys skip the reflective
          // lookup.
          this.constructorRef = it
        }
      // Arguments follow the parameter order of the lookup above, then mask0, whose still-set bits
      // tell the defaults constructor which parameters to replace with their declared defaults,
      // then null for the marker slot. Required fields are checked here just as on the direct
      // path, so a missing crash_id fails the same way on both.
      return localConstructor.newInstance(
          appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
          appCodeword,
          crashId ?: throw Util.missingProperty("crashId", "crash_id", reader),
          crashType ?: throw Util.missingProperty("crashType", "crash_type", reader),
          crashTime ?: throw Util.missingProperty("crashTime", "crash_time", reader),
          crashTimeLocal,
          exceptionData,
          deviceState,
          logsSnapshot,
          dnsLog,
          dohHookActive,
          networkProbe,
          wifi,
          rebufferStats,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AcsCrashRequest?) {
    // Null is rejected rather than written as JSON null; callers that need null support wrap this
    // adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All fourteen keys are written in a fixed order whatever their values; whether a key with a
    // null value appears in the output is left to the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("app_version")
    stringAdapter.toJson(writer, value_.appVersion)
    writer.name("app_codeword")
    nullableStringAdapter.toJson(writer, value_.appCodeword)
    writer.name("crash_id")
    stringAdapter.toJson(writer, value_.crashId)
    writer.name("crash_type")
    stringAdapter.toJson(writer, value_.crashType)
    writer.name("crash_time")
    doubleAdapter.toJson(writer, value_.crashTime)
    writer.name("crash_time_local")
    nullableStringAdapter.toJson(writer, value_.crashTimeLocal)
    writer.name("exception_data")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.exceptionData)
    writer.name("device_state")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.deviceState)
    writer.name("logs_snapshot")
    nullableListOfLogEntryAdapter.toJson(writer, value_.logsSnapshot)
    writer.name("dns_log")
    nullableListOfMapOfStringNullableAnyAdapter.toJson(writer, value_.dnsLog)
    writer.name("doh_hook_active")
    nullableBooleanAdapter.toJson(writer, value_.dohHookActive)
    writer.name("network_probe")
    nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.networkProbe)
    writer.name("wifi")
    nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.wifi)
    writer.name("rebuffer_stats")
    nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.rebufferStats)
    writer.endObject()
  }
}
