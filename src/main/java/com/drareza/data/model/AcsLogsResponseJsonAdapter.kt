/*
 * Converts AcsLogsResponse to and from JSON. Each value type has one shared Moshi adapter, a bit
 * mask tracks which optional keys arrived, and fromJson then chooses between the primary
 * constructor and a cached reflective one. Only success is required. The four counters and
 * server_time may be absent or null, and the model declares null as each of their defaults, so
 * both constructor paths give null for a missing key. toJson writes all six keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AcsLogsResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AcsLogsResponse>() {
  /**
   * selectName returns indexes in this order, and the when branches in fromJson depend on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "received", "stored",
      "logcat_received", "logcat_stored", "server_time")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  /**
   * javaObjectType gives a boxed Int, so the adapter accepts a JSON null; this one instance serves
   * all four Int counters.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "received")

  /**
   * server_time is read as a boxed Long, so values beyond the Int range are kept.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "serverTime")

  public override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(AcsLogsResponse)") }

  @Volatile
  private var constructorRef: Constructor<AcsLogsResponse>? = null

  public override fun fromJson(reader: JsonReader): AcsLogsResponse {
    // Bits 1 to 5 are cleared for received, stored, logcat_received, logcat_stored and
    // server_time; bit 0 belongs to success and stays set.
    var mask0 = -1
    var success: Boolean? = null
    var received: Int? = null
    var stored: Int? = null
    var logcatReceived: Int? = null
    var logcatStored: Int? = null
    var serverTime: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for success throws unexpectedNull at once, while an absent success throws
        // missingProperty only after endObject.
        0 -> {
          // success
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
        }
        1 -> {
          // received
          received = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFD.toInt()
        }
        2 -> {
          // stored
          stored = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFB.toInt()
        }
        3 -> {
          // logcat_received
          logcatReceived = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFF7.toInt()
        }
        4 -> {
          // logcat_stored
          logcatStored = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFEF.toInt()
        }
        5 -> {
          // server_time
          serverTime = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFDF.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFC1 is -1 with bits 1 to 5 cleared, which means every optional key was present.
    // Example: {"success":true,"stored":3} clears only bit 2, giving 0xFFFFFFFB, so the reflective
    // constructor supplies null for the other four.
    if (mask0 == 0xFFFFFFC1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AcsLogsResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        received = received,
        stored = stored,
        logcatReceived = logcatReceived,
        logcatStored = logcatStored,
        serverTime = serverTime
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<AcsLogsResponse> = this.constructorRef ?:
          AcsLogsResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Long::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The lookup above must match the model's parameter types exactly, with a primitive boolean
      // for success, boxed types for the nullable values, then the int mask and the marker; the
      // arguments here follow the same order.
      return localConstructor.newInstance(
        success ?: throw Util.missingProperty("success", "success", reader),
        received,
        stored,
        logcatReceived,
        logcatStored,
        serverTime,
        mask0,
        null
      )
    }
  }

  /**
   * Keys go out in a fixed order, and the writer omits pairs with null values unless its
   * serializeNulls setting is on.
   */
  public override fun toJson(writer: JsonWriter, value_: AcsLogsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("received")
    nullableIntAdapter.toJson(writer, value_.received)
    writer.name("stored")
    nullableIntAdapter.toJson(writer, value_.stored)
    writer.name("logcat_received")
    nullableIntAdapter.toJson(writer, value_.logcatReceived)
    writer.name("logcat_stored")
    nullableIntAdapter.toJson(writer, value_.logcatStored)
    writer.name("server_time")
    nullableLongAdapter.toJson(writer, value_.serverTime)
    writer.endObject()
  }
}
