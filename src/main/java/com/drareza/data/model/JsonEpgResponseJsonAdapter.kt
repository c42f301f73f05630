/*
 * Converts EPG response objects to and from JSON. Each known key is read through an options table,
 * and each value, including the programme list, goes to an adapter resolved once from Moshi. Every
 * constructor parameter has a default, so the read path records each field it sees in a bit mask.
 * It then picks between the direct constructor and a cached reflective defaults constructor.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

public class JsonEpgResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<JsonEpgResponse>() {
  /**
   * Positions 0 to 4 select the when branches in fromJson and match the bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("stream_id", "epg_id", "updated",
      "count", "programmes")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "streamId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "updated")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "count")

  /**
   * Built from a parameterized List type so each element goes through the JsonEpgProgramme
   * adapter.
   */
  private val listOfJsonEpgProgrammeAdapter: JsonAdapter<List<JsonEpgProgramme>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, JsonEpgProgramme::class.java),
      emptySet(), "programmes")

  @Volatile
  private var constructorRef: Constructor<JsonEpgResponse>? = null

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("JsonEpgResponse").append(')') }

  public override fun fromJson(reader: JsonReader): JsonEpgResponse {
    var streamId: String? = null
    var epgId: String? = null
    var updated: Long = 0L
    // Placeholders only: when the key is absent its mask bit stays set and the constructor's
    // default replaces them.
    var count: Int = 0
    var programmes: List<JsonEpgProgramme>? = null
    // Bits 0 to 4 stand for streamId through programmes; each is cleared when its key is read.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null is accepted for both ids and still marks the field as present.
          streamId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          epgId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          updated = longAdapter.fromJson(reader) ?: throw unexpectedNull("updated",
            "updated", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          count = intAdapter.fromJson(reader) ?: throw unexpectedNull("count", "count",
            reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          // Unlike the ids, a null list is rejected at once.
          programmes = listOfJsonEpgProgrammeAdapter.fromJson(reader) ?: throw
              unexpectedNull("programmes", "programmes", reader)
          mask = mask and 0xffffffef.toInt()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // True only when all five keys appeared, clearing the low five bits. A missing count keeps 0x8
    // set, giving 0xffffffe8 and the reflective path. Bit 4 being clear here means programmes was
    // read, so the cast never meets null.
    if (mask == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return JsonEpgResponse(
        streamId = streamId,
        epgId = epgId,
        updated = updated,
        count = count,
        programmes = programmes as List<JsonEpgProgramme>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<JsonEpgResponse> =
          this.constructorRef ?: JsonEpgResponse::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // programmes may still be null here; the defaults constructor replaces it because its mask
      // bit is set.
      return localConstructor.newInstance(
          streamId,
          epgId,
          updated,
          count,
          programmes,
          mask,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: JsonEpgResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("stream_id")
    nullableStringAdapter.toJson(writer, value_.streamId)
    writer.name("epg_id")
    nullableStringAdapter.toJson(writer, value_.epgId)
    writer.name("updated")
    longAdapter.toJson(writer, value_.updated)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.name("programmes")
    listOfJsonEpgProgrammeAdapter.toJson(writer, value_.programmes)
    writer.endObject()
  }
}
