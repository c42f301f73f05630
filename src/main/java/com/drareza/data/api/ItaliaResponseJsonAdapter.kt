/*
 * Turns JSON objects into ItaliaResponse values and back with Moshi, handing each field to a
 * Boolean, nullable String, ItaliaSelected or List<ItaliaChoice> adapter that is obtained once
 * from the Moshi instance. fromJson matches keys against a fixed name table and records in a bit
 * mask which parameters it actually read. It then calls either the primary constructor or, when
 * some keys were absent, the Kotlin default-arguments constructor, which it finds by reflection
 * and caches in constructorRef. toJson writes all thirteen names in one fixed order.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ItaliaResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ItaliaResponse>() {
  /**
   * The position of each name here is the index that selectName returns, so the when branches in
   * fromJson must follow the same order; reordering one list without the other sends values to the
   * wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "account_number", "is_active",
      "time_left_label", "current_expiry_label", "extension_label", "new_expiry_label",
      "total_label", "once_purchased_text", "selected", "choices", "next_url", "reason")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "success")

  /**
   * One adapter serves all nine nullable string fields in both directions; the property name
   * passed here is only a label for Moshi.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "accountNumber")

  private val nullableItaliaSelectedAdapter: JsonAdapter<ItaliaSelected?> =
      moshi.adapter(ItaliaSelected::class.java, emptySet(), "selected")

  private val listOfItaliaChoiceAdapter: JsonAdapter<List<ItaliaChoice>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ItaliaChoice::class.java),
      emptySet(), "choices")

  @Volatile
  private var constructorRef: Constructor<ItaliaResponse>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ItaliaResponse").append(')') }

  /**
   * Keys may come in any order, a repeated key overwrites the earlier value, and unknown keys are
   * skipped together with their values.
   */
  override fun fromJson(reader: JsonReader): ItaliaResponse {
    var success: Boolean? = null
    // isActive needs a placeholder because it is a primitive; false is passed on only while bit
    // 0x4 stays set, and in that case the constructor uses its own default instead.
    var isActive: Boolean = false
    var choices: List<ItaliaChoice>? = null
    var accountNumber: String? = null
    var timeLeftLabel: String? = null
    var currentExpiryLabel: String? = null
    var extensionLabel: String? = null
    var newExpiryLabel: String? = null
    var totalLabel: String? = null
    var oncePurchasedText: String? = null
    var selected: ItaliaSelected? = null
    var nextUrl: String? = null
    var reason: String? = null
    // Each bit that stays set marks a parameter whose default value must be used.
    var mask0 = -1
    // mask0 starts at -1 with every bit set; bit n belongs to constructor parameter n, from
    // accountNumber at 0x2 to reason at 0x1000, and bit 0 for success is never cleared because
    // success has no default.
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of a known name in options, or -1 for any other key.
      when (reader.selectName(options)) {
        // A JSON null for success or is_active fails here rather than being stored, because both
        // are non-null Booleans.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> {
          accountNumber = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          isActive = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isActive",
              "is_active", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          timeLeftLabel = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          currentExpiryLabel = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          extensionLabel = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          newExpiryLabel = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          totalLabel = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          oncePurchasedText = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          selected = nullableItaliaSelectedAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          // choices may be left out, in which case it keeps its default, but an explicit null is
          // rejected.
          choices = listOfItaliaChoiceAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "choices", "choices", reader)
          mask0 = mask0 and 0x400.inv()
        }
        11 -> {
          nextUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x800.inv()
        }
        12 -> {
          reason = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // ~0x1ffe has only bits 1 to 12 cleared; an object with all thirteen keys clears exactly those
    // bits and matches it, while one that lacks only reason keeps 0x1000 set and takes the
    // reflective path.
    if (mask0 == 0x1ffe.inv()) {
      // All optional parameters were present, so the primary constructor can be used.
      return ItaliaResponse(
          success = success ?: throw Util.missingProperty("success", "success", reader),
          accountNumber = accountNumber,
          isActive = isActive,
          timeLeftLabel = timeLeftLabel,
          currentExpiryLabel = currentExpiryLabel,
          extensionLabel = extensionLabel,
          newExpiryLabel = newExpiryLabel,
          totalLabel = totalLabel,
          oncePurchasedText = oncePurchasedText,
          selected = selected,
          choices = choices as List<ItaliaChoice>,
          nextUrl = nextUrl,
          reason = reason
      )
    }
    // The synthetic constructor takes the thirteen properties, then the Int mask, then a marker
    // parameter; it is looked up the first time it is needed and kept in constructorRef.
    val localConstructor: Constructor<ItaliaResponse> = this.constructorRef
        ?: ItaliaResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, ItaliaSelected::class.java, List::class.java, String::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // success is still required here; for every parameter whose bit is set, the nulls and the
    // false placeholder are replaced by defaults, and the trailing null fills the marker slot.
    return localConstructor.newInstance(
        success ?: throw Util.missingProperty("success", "success", reader),
        accountNumber,
        isActive,
        timeLeftLabel,
        currentExpiryLabel,
        extensionLabel,
        newExpiryLabel,
        totalLabel,
        oncePurchasedText,
        selected,
        choices,
        nextUrl,
        reason,
        mask0,
        null
    )
  }

  /**
   * Writes every property, null ones included, under the same names fromJson reads.
   */
  override fun toJson(writer: JsonWriter, value_: ItaliaResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("account_number")
    nullableStringAdapter.toJson(writer, value_.accountNumber)
    writer.name("is_active")
    booleanAdapter.toJson(writer, value_.isActive)
    writer.name("time_left_label")
    nullableStringAdapter.toJson(writer, value_.timeLeftLabel)
    writer.name("current_expiry_label")
    nullableStringAdapter.toJson(writer, value_.currentExpiryLabel)
    writer.name("extension_label")
    nullableStringAdapter.toJson(writer, value_.extensionLabel)
    writer.name("new_expiry_label")
    nullableStringAdapter.toJson(writer, value_.newExpiryLabel)
    writer.name("total_label")
    nullableStringAdapter.toJson(writer, value_.totalLabel)
    writer.name("once_purchased_text")
    nullableStringAdapter.toJson(writer, value_.oncePurchasedText)
    writer.name("selected")
    nullableItaliaSelectedAdapter.toJson(writer, value_.selected)
    writer.name("choices")
    listOfItaliaChoiceAdapter.toJson(writer, value_.choices)
    writer.name("next_url")
    nullableStringAdapter.toJson(writer, value_.nextUrl)
    writer.name("reason")
    nullableStringAdapter.toJson(writer, value_.reason)
    writer.endObject()
  }
}
