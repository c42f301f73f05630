/*
 * Reads and writes ItaliaPaymentStatusResponse as one JSON object with Moshi. fromJson matches
 * each name against the options table, decodes its value with one of two delegate adapters, and
 * clears a bit in mask0 for each defaulted property it finds. When all three defaulted properties
 * appeared, it calls the constructor directly. Otherwise it calls the defaults constructor by
 * reflection, caches it in constructorRef, and passes the mask so absent properties get their
 * declared defaults. toJson writes all four keys in a fixed order.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [ItaliaPaymentStatusResponse].
 */
public class ItaliaPaymentStatusResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ItaliaPaymentStatusResponse>() {
  /**
   * The position in this table is what selectName returns: 0 success, 1 status, 2 paid, 3 reason,
   * and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "status", "paid",
      "reason")

  /**
   * This adapter serves both success and paid, just as nullableStringAdapter serves both status
   * and reason.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<ItaliaPaymentStatusResponse>? = null

  public override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("ItaliaPaymentStatusResponse").append(')') }

  public override fun fromJson(reader: JsonReader): ItaliaPaymentStatusResponse {
    var success: Boolean? = null
    var status: String? = null
    var paid: Boolean? = false
    var reason: String? = null
    // Every bit starts set; bits 1, 2 and 3 are cleared when status, paid and reason are read,
    // while bit 0 for success is never touched because it has no default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // success
          success = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("success", "success",
              reader)
        }
        1 -> {
          // status
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // paid
          paid = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("paid", "paid", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // reason
          reason = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This equals 0xfffffff1 only when bits 1 to 3 are all cleared; for example, a body with only
    // success and paid leaves mask0 at 0xfffffffb, so the reflective path gives status and reason
    // their null defaults.
    if (mask0 == 0xfffffff1.toInt()) {
      // All parameters with defaults are non-null, we can call the constructor directly.
      return ItaliaPaymentStatusResponse(
        success = success ?: throw missingProperty("success", "success", reader),
        status = status,
        paid = paid ?: false,
        reason = reason
      )
    }
    // Reflectively invoke the synthetic defaults constructor.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<ItaliaPaymentStatusResponse> = this.constructorRef ?:
        ItaliaPaymentStatusResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
            it }
    // The final null fills the marker parameter; a missing success still throws before the call.
    return localConstructor.newInstance(
      success ?: throw missingProperty("success", "success", reader),
      status,
      paid,
      reason,
      mask0,
      null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ItaliaPaymentStatusResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("paid")
    booleanAdapter.toJson(writer, value_.paid)
    writer.name("reason")
    nullableStringAdapter.toJson(writer, value_.reason)
    writer.endObject()
  }
}
