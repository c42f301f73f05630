/*
 * Reads and writes the channel batch JSON with Moshi. fromJson walks the object's keys, passes the
 * channels array to a list adapter and records in a bit mask which constructor parameters were
 * supplied. It then picks a constructor from that mask. toJson always writes the channels key.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class V10PublishedChannelsBatchResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<V10PublishedChannelsBatchResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("channels")

  private val listOfV10PublishedChannelResponseAdapter:
      JsonAdapter<List<V10PublishedChannelResponse>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      V10PublishedChannelResponse::class.java), emptySet(), "channels")

  @Volatile
  private var constructorRef: Constructor<V10PublishedChannelsBatchResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(V10PublishedChannelsBatchResponse)"

  override fun fromJson(reader: JsonReader): V10PublishedChannelsBatchResponse {
    var channels: List<V10PublishedChannelResponse>? = null
    // Every bit starts set; a bit still set at the end marks a parameter that takes its Kotlin
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws here instead of falling back to the empty-list default.
          channels = listOfV10PublishedChannelResponseAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("channels", "channels", reader)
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
    // The mask equals this value only when bit 0 was cleared, meaning channels was read, so the
    // plain constructor is enough.
    return if (mask0 == 0xfffffffe.toInt()) {
      V10PublishedChannelsBatchResponse(
        channels = channels!!
      )
    } else {
      // Otherwise the defaults-aware constructor receives the mask. For {}, mask0 stays -1, bit 0
      // is set, and channels becomes the empty list. The constructor is looked up once and cached;
      // concurrent first calls may each look it up.
      val localConstructor: Constructor<V10PublishedChannelsBatchResponse> =
          this.constructorRef ?:
          V10PublishedChannelsBatchResponse::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      localConstructor.newInstance(
          channels,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: V10PublishedChannelsBatchResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("channels")
    listOfV10PublishedChannelResponseAdapter.toJson(writer, value_.channels)
    writer.endObject()
  }
}
