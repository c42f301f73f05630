/*
 * Converts ProfileSyncSectionCount objects to and from JSON using the keys count and label.
 * Reading clears bit 0 of mask0 when count is seen and bit 1 when label is seen. If both were seen
 * it calls the constructor directly; otherwise a reflective constructor, cached in constructorRef,
 * supplies the defaults for the unset bits.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "ArrayInDataClass", "REDUNDANT_PROJECTION", "RedundantExplicitType")
class ProfileSyncSectionCountJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProfileSyncSectionCount>() {
  private val options: JsonReader.Options = JsonReader.Options.of("count", "label")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "count")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "label")

  @Volatile
  private var constructorRef: Constructor<ProfileSyncSectionCount>? = null

  override fun toJson(writer: JsonWriter, value: ProfileSyncSectionCount?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("count")
    intAdapter.toJson(writer, value.count)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value.label)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): ProfileSyncSectionCount {
    var mask0 = -1
    // Starts at 0 instead of null so count!! and the primitive int slot of the reflective call
    // never receive null; when the key is absent bit 0 stays set and the constructor uses its own
    // default.
    var count: Int? = 0
    var label: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for count throws, since the property is a non-null Int.
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          label = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with bits 0 and 1 cleared. Example: {"count": 3} leaves mask0 at
    // 0xfffffffe, so the reflective path keeps 3 and defaults label.
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      ProfileSyncSectionCount(
        count = count!!,
        label = label
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor as at least one parameter is absent
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          ProfileSyncSectionCount::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          count,
          label,
          mask0,
          null
      )
    }
  }

  /**
   * Capacity 45 equals the result length: 21 for the prefix, 23 for the type name and one for the
   * parenthesis.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("ProfileSyncSectionCount").append(')') }
}
