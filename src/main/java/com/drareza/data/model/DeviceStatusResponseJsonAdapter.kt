/*
 * Converts DeviceStatusResponse to and from a JSON object with the keys success, message and data.
 * fromJson requires success, stores message and data as read, and uses mask0 to note which of
 * those two defaulted fields appeared. toJson writes all three keys in order. The data value is
 * delegated to the adapter Moshi supplies for DeviceStatusData.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceStatusResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeviceStatusResponse>() {
  /**
   * The order sets the indexes 0, 1 and 2 that the when branches in fromJson expect.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "data")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "message")

  /**
   * Moshi resolves the nested adapter once, when this adapter is constructed.
   */
  private val nullableDeviceStatusDataAdapter: JsonAdapter<DeviceStatusData?> =
      moshi.adapter(DeviceStatusData::class.java, emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<DeviceStatusResponse>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("DeviceStatusResponse").append(')') }

  override fun fromJson(reader: JsonReader): DeviceStatusResponse {
    var success: Boolean? = null
    var message: String? = null
    var data: DeviceStatusData? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for success throws immediately; an absent key is reported only after
        // the object closes.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                "success", reader)
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
          // -3 is the inverse of 1 shl 1, clearing the bit for message so it is passed as read,
          // null included.
          mask0 = mask0 and -3
        }
        2 -> {
          data = nullableDeviceStatusDataAdapter.fromJson(reader)
          // -5 is the inverse of 1 shl 2, doing the same for data.
          mask0 = mask0 and -5
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -7 is the inverse of 6, meaning both defaulted bits are cleared. Bit 0, for success, is
    // never cleared. For example, {"success":true} leaves mask0 at -1 and takes the else branch.
    if (mask0 == -7) {
      // All parameters with defaults are set, invoke the primary constructor directly
      return DeviceStatusResponse(
          success = success ?: throw Util.missingProperty("success", "success", reader),
          message = message,
          data = data
      )
    } else {
      // We have to use the constructor and the mask argument because there are optional parameters
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?:
          DeviceStatusResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, DeviceStatusData::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      // The arguments follow the constructor's order: the primitive boolean, message, data, the
      // mask and the marker. Any field whose bit is still set receives its default instead of the
      // passed null.
      val instance = localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          message,
          data,
          mask0,
          /* DefaultConstructorMarker */ null)
      return instance
    }
  }

  /**
   * A null response throws, and otherwise all three keys are written even when message or data is
   * null.
   */
  override fun toJson(writer: JsonWriter, value: DeviceStatusResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value.success)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value.message)
    writer.name("data")
    nullableDeviceStatusDataAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}
