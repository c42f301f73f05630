/*
 * Converts DeviceStatusRequest to and from a JSON object whose keys are snake_case. The
 * constructor fetches one Moshi adapter per value type. fromJson streams the object's names,
 * routes each one through the options table into a local variable, and then builds the object from
 * those locals. toJson writes every field back in a fixed order. The first fifteen fields must be
 * present and non-null. The last seven have constructor defaults, and mask0 records which of them
 * arrived so fromJson can pick the matching constructor.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Its only mutable state is the cached constructor, so the adapter holds nothing between calls
 * except that reflection result.
 */
class DeviceStatusRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeviceStatusRequest>() {
  /**
   * The position of each name is the value selectName returns, so the when branches in fromJson
   * depend on this exact order; for example "android_sdk" sits at index 11 and reaches the
   * intAdapter branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "app_secret", "device_key", "device_drm_id", "app_status", "app_version", "device_type",
      "device_model", "device_manufacturer", "device_brand", "device_device", "android_version",
      "android_sdk", "utc", "local_time", "time_zone", "access_token", "mac_address",
      "device_display_name", "a1", "r1", "on_screen", "acs_token")

  /**
   * One adapter serves every non-null String field. A JSON null still reads as null here, and the
   * elvis in each branch turns that into unexpectedNull; the last argument only names a field for
   * Moshi's messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appSecret")

  /**
   * Used only for androidSdk. The constructor takes a primitive int, so a null read here is
   * rejected rather than stored.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "androidSdk")

  /**
   * Shared by the nullable defaulted fields, which store a JSON null as is and throw nothing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "accessToken")

  /**
   * The reflective default-argument constructor is looked up on first need and then reused. It is
   * volatile so other threads see the stored reference; a race at worst repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<DeviceStatusRequest>? = null

  /**
   * The capacity 41 matches the result exactly: 21 characters for "GeneratedJsonAdapter(", 19 for
   * the class name and 1 for ')'.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("DeviceStatusRequest").append(')') }

  /**
   * A null local means the key was not seen. A repeated key overwrites the earlier value. A
   * required key holding null throws at once, while a required key that is absent throws only
   * after the object is closed.
   */
  override fun fromJson(reader: JsonReader): DeviceStatusRequest {
    var appSecret: String? = null
    var deviceKey: String? = null
    var deviceDrmId: String? = null
    var appStatus: String? = null
    var appVersion: String? = null
    var deviceType: String? = null
    var deviceModel: String? = null
    var deviceManufacturer: String? = null
    var deviceBrand: String? = null
    var deviceDevice: String? = null
    var androidVersion: String? = null
    var androidSdk: Int? = null
    var utc: String? = null
    var localTime: String? = null
    var timeZone: String? = null
    var accessToken: String? = null
    var macAddress: String? = null
    var deviceDisplayName: String? = null
    var a1: String? = null
    var r1: String? = null
    var onScreen: String? = null
    var acsToken: String? = null
    // Bit i set means constructor parameter i takes its default. All bits start set, and only bits
    // 15 to 21, the defaulted parameters, are ever cleared.
    var mask0 = -1
    // The reader must be positioned at an object; the loop then consumes its name/value pairs
    // until hasNext reports the end.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> appSecret = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appSecret",
                "app_secret", reader)
        1 -> deviceKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceKey",
                "device_key", reader)
        2 -> deviceDrmId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceDrmId",
                "device_drm_id", reader)
        3 -> appStatus = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appStatus",
                "app_status", reader)
        4 -> appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion",
                "app_version", reader)
        5 -> deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType",
                "device_type", reader)
        6 -> deviceModel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceModel",
                "device_model", reader)
        7 -> deviceManufacturer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceManufacturer",
                "device_manufacturer", reader)
        8 -> deviceBrand = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceBrand",
                "device_brand", reader)
        9 -> deviceDevice = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceDevice",
                "device_device", reader)
        10 -> androidVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("androidVersion",
                "android_version", reader)
        // The intAdapter parses the number; a JSON null is rejected here because androidSdk has no
        // nullable form.
        11 -> androidSdk = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("androidSdk",
                "android_sdk", reader)
        12 -> utc = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("utc", "utc",
                reader)
        13 -> localTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("localTime",
                "local_time", reader)
        14 -> timeZone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeZone",
                "time_zone", reader)
        15 -> {
          accessToken = nullableStringAdapter.fromJson(reader)
          // -32769 is the inverse of 1 shl 15, so this clears bit 15 and accessToken is passed as
          // read, even when it is null, instead of defaulted.
          mask0 = mask0 and -32769
        }
        16 -> {
          macAddress = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("macAddress",
                "mac_address", reader)
          // macAddress is non-null yet defaulted: an explicit null throws above, and an absent key
          // leaves bit 16 set so the constructor default applies. -65537 is the inverse of 1 shl
          // 16.
          mask0 = mask0 and -65537
        }
        17 -> {
          deviceDisplayName = nullableStringAdapter.fromJson(reader)
          // Bits 17 to 21 follow the same pattern, each constant being the inverse of 1 shl n for
          // the field's parameter position.
          mask0 = mask0 and -131073
        }
        18 -> {
          a1 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -262145
        }
        19 -> {
          r1 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -524289
        }
        20 -> {
          onScreen = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -1048577
        }
        21 -> {
          acsToken = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -2097153
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including nested arrays or objects, so the loop
          // stays aligned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -4161537 is the inverse of bits 15 through 21 (4194304 − 32768 = 4161536), which holds only
    // when all seven defaulted keys appeared. For example, a missing "acs_token" leaves bit 21 set
    // and sends control to the else branch. In this branch bit 16 being clear guarantees that
    // macAddress was assigned non-null, so the cast cannot fail.
    if (mask0 == -4161537) {
      // All parameters with defaults are set, invoke the primary constructor directly
      return DeviceStatusRequest(
          appSecret = appSecret ?: throw Util.missingProperty("appSecret", "app_secret", reader),
          deviceKey = deviceKey ?: throw Util.missingProperty("deviceKey", "device_key", reader),
          deviceDrmId = deviceDrmId ?: throw Util.missingProperty("deviceDrmId", "device_drm_id",
              reader),
          appStatus = appStatus ?: throw Util.missingProperty("appStatus", "app_status", reader),
          appVersion = appVersion ?: throw Util.missingProperty("appVersion", "app_version",
              reader),
          deviceType = deviceType ?: throw Util.missingProperty("deviceType", "device_type",
              reader),
          deviceModel = deviceModel ?: throw Util.missingProperty("deviceModel", "device_model",
              reader),
          deviceManufacturer = deviceManufacturer ?: throw Util.missingProperty("deviceManufacturer",
              "device_manufacturer", reader),
          deviceBrand = deviceBrand ?: throw Util.missingProperty("deviceBrand", "device_brand",
              reader),
          deviceDevice = deviceDevice ?: throw Util.missingProperty("deviceDevice", "device_device",
              reader),
          androidVersion = androidVersion ?: throw Util.missingProperty("androidVersion",
              "android_version", reader),
          androidSdk = androidSdk ?: throw Util.missingProperty("androidSdk", "android_sdk",
              reader),
          utc = utc ?: throw Util.missingProperty("utc", "utc", reader),
          localTime = localTime ?: throw Util.missingProperty("localTime", "local_time", reader),
          timeZone = timeZone ?: throw Util.missingProperty("timeZone", "time_zone", reader),
          accessToken = accessToken,
          macAddress = macAddress as String,
          deviceDisplayName = deviceDisplayName,
          a1 = a1,
          r1 = r1,
          onScreen = onScreen,
          acsToken = acsToken
      )
    } else {
      // We have to use the constructor and the mask argument because there are optional parameters
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?:
          DeviceStatusRequest::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { constructorRef = it }
      // The parameter types passed to the lookup above mirror the constructor: eleven Strings, a
      // primitive int, ten Strings, then the int mask and the marker. Required values are still
      // checked with missingProperty before the call. For each parameter whose bit is still set,
      // the passed null is ignored and its default is used.
      val instance = localConstructor.newInstance(
          appSecret ?: throw Util.missingProperty("appSecret", "app_secret", reader),
          deviceKey ?: throw Util.missingProperty("deviceKey", "device_key", reader),
          deviceDrmId ?: throw Util.missingProperty("deviceDrmId", "device_drm_id", reader),
          appStatus ?: throw Util.missingProperty("appStatus", "app_status", reader),
          appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
          deviceType ?: throw Util.missingProperty("deviceType", "device_type", reader),
          deviceModel ?: throw Util.missingProperty("deviceModel", "device_model", reader),
          deviceManufacturer ?: throw Util.missingProperty("deviceManufacturer",
              "device_manufacturer", reader),
          deviceBrand ?: throw Util.missingProperty("deviceBrand", "device_brand", reader),
          deviceDevice ?: throw Util.missingProperty("deviceDevice", "device_device", reader),
          androidVersion ?: throw Util.missingProperty("androidVersion", "android_version", reader),
          androidSdk ?: throw Util.missingProperty("androidSdk", "android_sdk", reader),
          utc ?: throw Util.missingProperty("utc", "utc", reader),
          localTime ?: throw Util.missingProperty("localTime", "local_time", reader),
          timeZone ?: throw Util.missingProperty("timeZone", "time_zone", reader),
          accessToken, // Default parameter, allow null
          macAddress, // Default parameter, allow null
          deviceDisplayName, // Default parameter, allow null
          a1, // Default parameter, allow null
          r1, // Default parameter, allow null
          onScreen, // Default parameter, allow null
          acsToken, // Default parameter, allow null
          mask0,
          /* DefaultConstructorMarker */ null)
      return instance
    }
  }

  /**
   * Always writes all 22 keys, in the same order as options. Non-null fields go through
   * stringAdapter or intAdapter, and nullable ones through nullableStringAdapter.
   */
  override fun toJson(writer: JsonWriter, value: DeviceStatusRequest?) {
    if (value == null) {
      // A null DeviceStatusRequest cannot be written by this adapter itself; nullSafe() wraps it
      // to allow null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every name written below must be followed by exactly one value before endObject, or the
    // writer rejects the sequence.
    writer.beginObject()
    writer.name("app_secret")
    stringAdapter.toJson(writer, value.appSecret)
    writer.name("device_key")
    stringAdapter.toJson(writer, value.deviceKey)
    writer.name("device_drm_id")
    stringAdapter.toJson(writer, value.deviceDrmId)
    writer.name("app_status")
    stringAdapter.toJson(writer, value.appStatus)
    writer.name("app_version")
    stringAdapter.toJson(writer, value.appVersion)
    writer.name("device_type")
    stringAdapter.toJson(writer, value.deviceType)
    writer.name("device_model")
    stringAdapter.toJson(writer, value.deviceModel)
    writer.name("device_manufacturer")
    stringAdapter.toJson(writer, value.deviceManufacturer)
    writer.name("device_brand")
    stringAdapter.toJson(writer, value.deviceBrand)
    writer.name("device_device")
    stringAdapter.toJson(writer, value.deviceDevice)
    writer.name("android_version")
    stringAdapter.toJson(writer, value.androidVersion)
    writer.name("android_sdk")
    // androidSdk is a primitive int, so it goes through intAdapter rather than a string adapter.
    intAdapter.toJson(writer, value.androidSdk)
    writer.name("utc")
    stringAdapter.toJson(writer, value.utc)
    writer.name("local_time")
    stringAdapter.toJson(writer, value.localTime)
    writer.name("time_zone")
    stringAdapter.toJson(writer, value.timeZone)
    writer.name("access_token")
    nullableStringAdapter.toJson(writer, value.accessToken)
    writer.name("mac_address")
    // macAddress uses the non-null string adapter because the property itself cannot be null,
    // despite having a default.
    stringAdapter.toJson(writer, value.macAddress)
    writer.name("device_display_name")
    nullableStringAdapter.toJson(writer, value.deviceDisplayName)
    writer.name("a1")
    nullableStringAdapter.toJson(writer, value.a1)
    writer.name("r1")
    nullableStringAdapter.toJson(writer, value.r1)
    writer.name("on_screen")
    nullableStringAdapter.toJson(writer, value.onScreen)
    writer.name("acs_token")
    nullableStringAdapter.toJson(writer, value.acsToken)
    writer.endObject()
  }
}
