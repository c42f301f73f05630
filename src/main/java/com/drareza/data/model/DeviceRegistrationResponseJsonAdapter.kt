/*
 * Converts DeviceRegistrationResponse to and from JSON with Moshi. fromJson reads the object once,
 * matching keys by their index in options and decoding each value with a shared Boolean or
 * nullable-String adapter. It records which optional keys appeared in a bitmask. That mask then
 * chooses between the plain constructor and Kotlin's defaults constructor, which is looked up once
 * and cached. toJson writes all four keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "ArrayInDataClass", "EnumEntryName", "RedundantVisibilityModifier")
@kotlin.OptIn(markerClass = [ExperimentalStdlibApi::class])
public class DeviceRegistrationResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DeviceRegistrationResponse>() {
  /**
   * The order matters because selectName returns these indexes, and the when branches in fromJson
   * depend on them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message",
      "activation_code", "device_id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  /**
   * Set after the first reflective lookup; Volatile makes the cached reference visible across
   * threads, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<DeviceRegistrationResponse>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(DeviceRegistrationResponse)"

  public override fun fromJson(reader: JsonReader): DeviceRegistrationResponse {
    var success: Boolean? = null
    var message: String? = null
    var activationCode: String? = null
    var deviceId: String? = null
    // Bits cleared for each defaulted parameter that was present in the JSON
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for success fails at once rather than falling back, since the property is
        // non-null and has no default.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
          // Clearing the bit even when the value is null means an explicit JSON null overrides the
          // default, just as a real value would.
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          activationCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          deviceId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -15 is -1 with bits 1, 2 and 3 cleared, so all three optional keys appeared; for example,
    // only message present leaves -3 and takes the else branch.
    if (mask0 == -15) {
      // All parameters with defaults are set, invoke the constructor directly
      return DeviceRegistrationResponse(
          success = success ?: throw Util.missingProperty("success", "success", reader),
          message = message,
          activationCode = activationCode,
          deviceId = deviceId
      )
    } else {
      // Some defaults are missing, use the synthetic defaults constructor
      val localConstructor: Constructor<DeviceRegistrationResponse> = this.constructorRef
          ?: DeviceRegistrationResponse::class.java.getDeclaredConstructor(
              Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which parameters to replace with their defaults, and the
      // final null fills the marker parameter.
      return localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          message,
          activationCode,
          deviceId,
          mask0,
          null
      )
    }
  }

  /**
   * Nulls are passed to nullableStringAdapter rather than skipped here, so whether they appear in
   * the output depends on the writer's null handling.
   */
  public override fun toJson(writer: JsonWriter, value_: DeviceRegistrationResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("activation_code")
    nullableStringAdapter.toJson(writer, value_.activationCode)
    writer.name("device_id")
    nullableStringAdapter.toJson(writer, value_.deviceId)
    writer.endObject()
  }
}
