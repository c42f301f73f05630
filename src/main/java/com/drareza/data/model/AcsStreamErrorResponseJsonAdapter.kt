/*
 * Converts AcsStreamErrorResponse to and from JSON using per-type adapters from the Moshi
 * instance. fromJson gathers keys into local variables and tracks absent optional keys in a
 * bitmask. When all six optional keys were present, it calls the primary constructor. Otherwise it
 * calls the Kotlin defaults constructor reflectively and caches that constructor for later calls.
 * toJson writes all seven properties in options order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AcsStreamErrorResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AcsStreamErrorResponse>() {
  /**
   * Index order drives the when branches and the mask bit each branch clears, so reordering keys
   * requires changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "received", "stored",
      "suppressed", "message", "suppress_seconds", "suppress_until")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "received")

  /**
   * Boxed Boolean, unlike booleanAdapter, so suppressed can hold a JSON null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "suppressed")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  /**
   * Filled on first reflective use; concurrent first calls may each look it up and store an
   * equivalent reference.
   */
  @Volatile
  private var constructorRef: Constructor<AcsStreamErrorResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(AcsStreamErrorResponse)"

  override fun fromJson(reader: JsonReader): AcsStreamErrorResponse {
    var success: Boolean? = null
    var received: Int? = null
    var stored: Int? = null
    var suppressed: Boolean? = null
    var message: String? = null
    var suppressSeconds: Int? = null
    var suppressUntil: String? = null
    // All bits start set; keys at indices 1 to 6 clear bits 1 to 6 (values 2 to 64) when read, and
    // success at index 0 never clears bit 0.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for success throws here; an absent success is reported only after the
          // loop, via missingProperty.
          success = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("success", "success", reader)
        }
        1 -> {
          received = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          stored = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          suppressed = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          suppressSeconds = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          suppressUntil = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffff_ff81 keeps bit 0 (success) and bits 7 to 31 set, so it matches only when all six
    // optional keys were read; omitting message leaves bit 4 set, giving 0xffff_ff91 and the
    // reflective path.
    if (mask0 == 0xffff_ff81.toInt()) {
      // All parameters with defaults are present, invoke the constructor directly
      return AcsStreamErrorResponse(
          success = success ?: throw Util.missingProperty("success", "success", reader),
          received = received,
          stored = stored,
          suppressed = suppressed,
          message = message,
          suppressSeconds = suppressSeconds,
          suppressUntil = suppressUntil
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<AcsStreamErrorResponse> = this.constructorRef ?:
          AcsStreamErrorResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Int::class.javaObjectType, Int::class.javaObjectType, Boolean::class.javaObjectType,
          String::class.java, Int::class.javaObjectType, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // mask0 marks which nullable parameters the defaults constructor fills with their defaults;
      // success must still be present on this path.
      val result = localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          received,
          stored,
          suppressed,
          message,
          suppressSeconds,
          suppressUntil,
          mask0,
          null
      )
      return result
    }
  }

  /**
   * All seven keys are written, including null values, whose appearance depends on the writer's
   * serializeNulls setting; a null instance throws instead of writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value: AcsStreamErrorResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value.success)
    writer.name("received")
    nullableIntAdapter.toJson(writer, value.received)
    writer.name("stored")
    nullableIntAdapter.toJson(writer, value.stored)
    writer.name("suppressed")
    nullableBooleanAdapter.toJson(writer, value.suppressed)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value.message)
    writer.name("suppress_seconds")
    nullableIntAdapter.toJson(writer, value.suppressSeconds)
    writer.name("suppress_until")
    nullableStringAdapter.toJson(writer, value.suppressUntil)
    writer.endObject()
  }
}
