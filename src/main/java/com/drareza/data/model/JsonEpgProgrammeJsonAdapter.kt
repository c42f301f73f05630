/*
 * Converts EPG programme objects to and from JSON with Moshi. Each key is matched through a fixed
 * options table, and each value goes to a per-type adapter fetched once from Moshi. Reading
 * collects fields into locals and records in a bit mask which defaulted fields appeared. It then
 * calls either the primary constructor or a cached reflective defaults constructor. Writing always
 * emits all seven keys in one fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

public class JsonEpgProgrammeJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<JsonEpgProgramme>() {
  /**
   * Order must match the when branches in fromJson: selectName returns 0 for start through 6 for
   * is_new, and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("start", "stop", "start_epoch",
      "stop_epoch", "title", "desc", "is_new")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "start")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "startEpoch")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "desc")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isNew")

  /**
   * Set on the first read that lacks desc or is_new; Volatile publishes it to other threads, and a
   * race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<JsonEpgProgramme>? = null

  /**
   * Capacity 38 is the exact length of the result, 21 + 16 + 1 characters.
   */
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("JsonEpgProgramme").append(')') }

  public override fun fromJson(reader: JsonReader): JsonEpgProgramme {
    var start: String? = null
    var stop: String? = null
    var startEpoch: Long? = null
    var stopEpoch: Long? = null
    var title: String? = null
    var desc: String? = null
    var isNew: Boolean = false
    // All bits start set; 0x20 is cleared when desc is seen and 0x40 when is_new is seen, matching
    // their constructor positions 5 and 6.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are dropped with their values, so extra fields never fail parsing.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null fails here at once, while an absent key is caught after the loop by
          // missingProperty; a repeated key overwrites the earlier value.
          start = stringAdapter.fromJson(reader) ?: throw unexpectedNull("start",
            "start", reader)
        }
        1 -> {
          stop = stringAdapter.fromJson(reader) ?: throw unexpectedNull("stop", "stop",
            reader)
        }
        2 -> {
          startEpoch = longAdapter.fromJson(reader) ?: throw unexpectedNull("startEpoch",
            "start_epoch", reader)
        }
        3 -> {
          stopEpoch = longAdapter.fromJson(reader) ?: throw unexpectedNull("stopEpoch",
            "stop_epoch", reader)
        }
        4 -> {
          title = stringAdapter.fromJson(reader) ?: throw unexpectedNull("title", "title",
            reader)
        }
        5 -> {
          // A JSON null still counts as present, so desc stays null instead of taking the default.
          desc = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x20.inv()
        }
        6 -> {
          isNew = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("isNew", "is_new",
            reader)
          mask = mask and 0x40.inv()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // Both defaulted keys were seen: -1 with 0x20 and 0x40 cleared is 0xffffff9f. A missing is_new
    // leaves 0xffffffdf and takes the else branch.
    if (mask == 0xffffff9f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return JsonEpgProgramme(
        start = start ?: throw missingProperty("start", "start", reader),
        stop = stop ?: throw missingProperty("stop", "stop", reader),
        startEpoch = startEpoch ?: throw missingProperty("startEpoch", "start_epoch", reader),
        stopEpoch = stopEpoch ?: throw missingProperty("stopEpoch", "stop_epoch", reader),
        title = title ?: throw missingProperty("title", "title", reader),
        desc = desc,
        isNew = isNew
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<JsonEpgProgramme> =
          this.constructorRef ?: JsonEpgProgramme::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
              String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The synthetic constructor substitutes the declared default for each parameter whose mask
      // bit is still set, ignoring the placeholder passed for it; the trailing null fills the
      // marker slot.
      return localConstructor.newInstance(
          start ?: throw missingProperty("start", "start", reader),
          stop ?: throw missingProperty("stop", "stop", reader),
          startEpoch ?: throw missingProperty("startEpoch", "start_epoch", reader),
          stopEpoch ?: throw missingProperty("stopEpoch", "stop_epoch", reader),
          title ?: throw missingProperty("title", "title", reader),
          desc,
          isNew,
          mask,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: JsonEpgProgramme?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("start")
    stringAdapter.toJson(writer, value_.start)
    writer.name("stop")
    stringAdapter.toJson(writer, value_.stop)
    writer.name("start_epoch")
    longAdapter.toJson(writer, value_.startEpoch)
    writer.name("stop_epoch")
    longAdapter.toJson(writer, value_.stopEpoch)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("desc")
    nullableStringAdapter.toJson(writer, value_.desc)
    writer.name("is_new")
    booleanAdapter.toJson(writer, value_.isNew)
    writer.endObject()
  }
}
