/*
 * Converts between JSON and LiveContentResponse with Moshi, reading data and pagination through
 * delegate adapters and skipping other keys. Both keys are optional, so fromJson tracks the ones
 * that appeared in mask0. It uses the plain constructor only when both keys appeared, and
 * otherwise the cached reflective defaults constructor. toJson writes both keys back in the same
 * order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveContentResponseJsonAdapter(moshi: Moshi):
  JsonAdapter<LiveContentResponse>() {
  /**
   * Index 0 clears mask bit 0 and index 1 clears bit 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "pagination")

  /**
   * Each list element is decoded by whatever adapter the Moshi instance resolves for LiveChannel.
   */
  private val nullableListOfLiveChannelAdapter: JsonAdapter<List<LiveChannel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LiveChannel::class.java),
      emptySet(), "data")

  private val nullableApiPaginationAdapter: JsonAdapter<ApiPagination?> =
      moshi.adapter(ApiPagination::class.java, emptySet(), "pagination")

  /**
   * Filled on the first reflective construction and reused afterwards.
   */
  @Volatile
  private var constructorRef: Constructor<LiveContentResponse>? = null

  /**
   * 41 is the exact length: 21 prefix characters, 19 for LiveContentResponse and 1 parenthesis.
   */
  override fun toString(): String = StringBuilder(41).apply { append("GeneratedJsonAdapter(").append("LiveContentResponse").append(')') }.toString()

  override fun fromJson(reader: JsonReader): LiveContentResponse {
    var data: List<LiveChannel>? = null
    var pagination: ApiPagination? = null
    reader.beginObject()
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          data = nullableListOfLiveChannelAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          pagination = nullableApiPaginationAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means bits 0 and 1 were both cleared, so both keys were present. Example:
    // {"data": []} leaves mask0 at 0xfffffffe, and the reflective path defaults pagination.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LiveContentResponse(
          data = data,
          pagination = pagination
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<LiveContentResponse> = this.constructorRef ?:
          LiveContentResponse::class.java.getDeclaredConstructor(List::class.java,
          ApiPagination::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Passing mask0 makes the constructor default each parameter whose bit is still set; the
      // final null fills the marker parameter.
      return localConstructor.newInstance(
          data,
          pagination,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LiveContentResponse?) {
    if (value_ == null) {
      // A null top-level value is rejected here; wrapping with nullSafe() makes the writer emit
      // JSON null instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    nullableListOfLiveChannelAdapter.toJson(writer, value_.data)
    writer.name("pagination")
    nullableApiPaginationAdapter.toJson(writer, value_.pagination)
    writer.endObject()
  }
}
