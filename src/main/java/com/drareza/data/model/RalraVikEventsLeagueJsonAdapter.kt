/*
 * Reads and writes RalraVikEventsLeague as a JSON object with keys "n", "h" and "o", and passes
 * each event through a List adapter from the same Moshi instance. fromJson records which keys
 * arrived in a bitmask. When any key is absent, it uses a cached reflected constructor so those
 * properties take the data class defaults. toJson always writes all three keys.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RalraVikEventsLeagueJsonAdapter(moshi: Moshi) :
    JsonAdapter<RalraVikEventsLeague>() {
  /**
   * Positions 0, 1 and 2 here are the branch numbers in fromJson; a key not listed yields -1 and
   * is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("n", "h", "o")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "league")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "eventCount")

  private val listOfRalraVikEventsEventAdapter: JsonAdapter<List<RalraVikEventsEvent>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      RalraVikEventsEvent::class.java), emptySet(), "events")

  @Volatile
  private var constructorRef: Constructor<RalraVikEventsLeague>? = null

  override fun toString(): String = "GeneratedJsonAdapter(RalraVikEventsLeague)"

  override fun fromJson(reader: JsonReader): RalraVikEventsLeague {
    var league: String? = null
    var eventCount: Int? = 0
    var events: List<RalraVikEventsEvent>? = null

    reader.beginObject()
    // One bit per property, cleared when its key is read; bits 0 to 2 map to league, eventCount
    // and events.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          league = stringAdapter.fromJson(reader)
          if (league == null) {
            // A JSON null for "n" fails here instead of falling back to the empty-string default.
            throw Util.unexpectedNull("league", "n", reader)
          }

          mask = mask and 0x1.inv()
        }
        1 -> {
          eventCount = intAdapter.fromJson(reader)
          if (eventCount == null) {
            throw Util.unexpectedNull("eventCount", "h", reader)
          }

          mask = mask and 0x2.inv()
        }
        2 -> {
          events = listOfRalraVikEventsEventAdapter.fromJson(reader)
          if (events == null) {
            throw Util.unexpectedNull("events", "o", reader)
          }

          mask = mask and 0x4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only 0xfffffff8 means all three keys arrived. Example: an object lacking "h" ends with
    // 0xfffffffa, so bit 0x2 makes the constructor below use 0 for eventCount.
    if (mask == 0xfffffff8.toInt()) {
      return RalraVikEventsLeague(
          league = league!!,
          eventCount = eventCount!!,
          events = events!!
      )
    } else {
      // Looked up once by the signature String, int, List, int mask and marker, then cached in
      // constructorRef for later reads.
      val localConstructor: Constructor<RalraVikEventsLeague> = this.constructorRef ?:
          RalraVikEventsLeague::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          league,
          eventCount,
          events,
          mask,
          null
      )
    }
  }

  /**
   * A null league throws here; callers that need to write nulls must wrap the adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: RalraVikEventsLeague?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("n")
    stringAdapter.toJson(writer, value_.league)
    writer.name("h")
    intAdapter.toJson(writer, value_.eventCount)
    writer.name("o")
    listOfRalraVikEventsEventAdapter.toJson(writer, value_.events)
    writer.endObject()
  }
}
