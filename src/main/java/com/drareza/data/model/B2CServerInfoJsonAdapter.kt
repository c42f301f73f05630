/*
 * Converts a JSON object with one key, "time_now", to and from B2CServerInfo. fromJson records in
 * mask0 whether the key appeared and picks either the direct or the cached reflective constructor;
 * toJson always writes the single name.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class B2CServerInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<B2CServerInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("time_now")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "timeNow")

  @Volatile
  private var constructorRef: Constructor<B2CServerInfo>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(B2CServerInfo)"

  public override fun fromJson(reader: JsonReader): B2CServerInfo {
    var timeNow: String? = null
    // Bit 0 is cleared once "time_now" is read, including an explicit JSON null, so a null that is
    // present overrides the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          timeNow = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only a present key yields 0xfffffffe. An object without "time_now" leaves mask0 at -1, and
    // the defaults constructor then applies the declared default of null, so both paths give the
    // same timeNow here.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return B2CServerInfo(
          timeNow = timeNow,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<B2CServerInfo> = this.constructorRef
          ?: B2CServerInfo::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The trailing null fills the marker parameter that the defaults constructor requires.
      return localConstructor.newInstance(timeNow, mask0, null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: B2CServerInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("time_now")
    nullableStringAdapter.toJson(writer, value_.timeNow)
    writer.endObject()
  }
}
