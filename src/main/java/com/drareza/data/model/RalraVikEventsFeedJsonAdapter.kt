/*
 * Converts RalraVikEventsFeed to and from JSON, handing each field to a Moshi adapter for its
 * type. Reading walks the object once, stores values in locals and clears one mask bit per key
 * seen. The mask then picks between the plain constructor and a reflected default-argument
 * constructor. Writing always emits all seven keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RalraVikEventsFeedJsonAdapter(moshi: Moshi) :
    JsonAdapter<RalraVikEventsFeed>() {
  /**
   * Index order here is the contract with the when branches below: selectName returns 0 for "b"
   * through 6 for "i", or -1 for any other key.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("b", "d", "e", "f", "g", "h", "i")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "generated")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "sportCount")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "sportFilters")

  private val listOfRalraVikEventsSportGroupAdapter:
      JsonAdapter<List<RalraVikEventsSportGroup>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      RalraVikEventsSportGroup::class.java), emptySet(), "sports")

  /**
   * Default-argument constructor, looked up by reflection on the first read that lacks a key and
   * reused afterwards; concurrent first reads may each look it up before one store wins.
   */
  @Volatile
  private var constructorRef: Constructor<RalraVikEventsFeed>? = null

  override fun toString(): String = "GeneratedJsonAdapter(RalraVikEventsFeed)"

  override fun fromJson(reader: JsonReader): RalraVikEventsFeed {
    // Zero and null here are only placeholders: when a key is absent its mask bit stays set, and
    // the constructor replaces the placeholder with the declared default.
    var generated: Long? = 0L
    var windowStartEpoch: Long? = 0L
    var windowEndEpoch: Long? = 0L
    var sportCount: Int? = 0
    var sportFilters: List<String>? = null
    var eventCount: Int? = 0
    var sports: List<RalraVikEventsSportGroup>? = null

    reader.beginObject()
    // All 32 bits start set, and each branch clears the bit matching its options index. A repeated
    // key just clears the bit again, and its later value overwrites the earlier one.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          generated = longAdapter.fromJson(reader)
          // An explicit JSON null is rejected rather than mapped to the default, because only an
          // absent key leaves the bit set.
          if (generated == null) {
            throw Util.unexpectedNull("generated", "b", reader)
          }

          mask = mask and 0x1.inv()
        }
        1 -> {
          windowStartEpoch = longAdapter.fromJson(reader)
          if (windowStartEpoch == null) {
            throw Util.unexpectedNull("windowStartEpoch", "d", reader)
          }

          mask = mask and 0x2.inv()
        }
        2 -> {
          windowEndEpoch = longAdapter.fromJson(reader)
          if (windowEndEpoch == null) {
            throw Util.unexpectedNull("windowEndEpoch", "e", reader)
          }

          mask = mask and 0x4.inv()
        }
        3 -> {
          sportCount = intAdapter.fromJson(reader)
          if (sportCount == null) {
            throw Util.unexpectedNull("sportCount", "f", reader)
          }

          mask = mask and 0x8.inv()
        }
        4 -> {
          sportFilters = listOfStringAdapter.fromJson(reader)
          if (sportFilters == null) {
            throw Util.unexpectedNull("sportFilters", "g", reader)
          }

          mask = mask and 0x10.inv()
        }
        5 -> {
          eventCount = intAdapter.fromJson(reader)
          if (eventCount == null) {
            throw Util.unexpectedNull("eventCount", "h", reader)
          }

          mask = mask and 0x20.inv()
        }
        6 -> {
          sports = listOfRalraVikEventsSportGroupAdapter.fromJson(reader)
          if (sports == null) {
            throw Util.unexpectedNull("sports", "i", reader)
          }

          mask = mask and 0x40.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Low seven bits clear means every key was seen, so the non-null assertions hold. Example: a
    // feed without "g" leaves bit 0x10 set, giving 0xffffff90 and taking the reflective path.
    if (mask == 0xffffff80.toInt()) {
      return RalraVikEventsFeed(
          generated = generated!!,
          windowStartEpoch = windowStartEpoch!!,
          windowEndEpoch = windowEndEpoch!!,
          sportCount = sportCount!!,
          sportFilters = sportFilters!!,
          eventCount = eventCount!!,
          sports = sports!!
      )
    } else {
      // Parameters mirror the Kotlin default-argument constructor: the seven properties, then the
      // Int mask, then the marker type that sets it apart from the primary constructor.
      val localConstructor: Constructor<RalraVikEventsFeed> = this.constructorRef ?:
          RalraVikEventsFeed::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          List::class.java, Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Set mask bits make the constructor use defaults for those arguments. In the example above,
      // sportFilters becomes emptyList() and its null local is discarded.
      return localConstructor.newInstance(
          generated,
          windowStartEpoch,
          windowEndEpoch,
          sportCount,
          sportFilters,
          eventCount,
          sports,
          mask,
          null
      )
    }
  }

  /**
   * Defaults are written like any other value, so a feed read with missing keys comes back out
   * with every key present.
   */
  override fun toJson(writer: JsonWriter, value_: RalraVikEventsFeed?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("b")
    longAdapter.toJson(writer, value_.generated)
    writer.name("d")
    longAdapter.toJson(writer, value_.windowStartEpoch)
    writer.name("e")
    longAdapter.toJson(writer, value_.windowEndEpoch)
    writer.name("f")
    intAdapter.toJson(writer, value_.sportCount)
    writer.name("g")
    listOfStringAdapter.toJson(writer, value_.sportFilters)
    writer.name("h")
    intAdapter.toJson(writer, value_.eventCount)
    writer.name("i")
    listOfRalraVikEventsSportGroupAdapter.toJson(writer, value_.sports)
    writer.endObject()
  }
}
