/*
 * Converts between JSON objects and RailsChannel values with Moshi, mapping wire keys such as
 * stream_id, is_adult and ch_num onto the Kotlin properties. fromJson reads the object once. It
 * stores each known key's value in a local and clears a bit in mask0 for every defaulted parameter
 * it sees. It then either calls the constructor directly or makes a cached reflective call to the
 * defaults constructor. toJson writes every property back under the same keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "ArrayInDataClass", "DeprecatedCallableAddReplaceWith", "LocalVariableName", "RedundantVisibilityModifier", "RemoveRedundantQualifierName", "unused", "UnusedImport", "UnusedImport")
public class RailsChannelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RailsChannel>() {
  /**
   * The position of each name here is the number selectName returns, which is the case number in
   * fromJson. That position also matches the parameter whose mask bit the case clears, so
   * reordering names means renumbering cases and mask constants together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "stream_id", "is_adult",
      "ch_num", "playUrlTemplate", "playUrlTemplates", "playSourceKeys", "logoUrl", "epgUrl",
      "isLive", "rawIsLiveLog", "duration", "durationSecs")

  /**
   * Shared by name, stream_id and rawIsLiveLog; fromJson turns a null result for any of the three
   * into an unexpectedNull error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "isAdult")

  /**
   * Uses the boxed Integer type so a JSON null for ch_num or durationSecs comes through as Kotlin
   * null instead of failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "chNum")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "playUrlTemplate")

  /**
   * Shared by playUrlTemplates and playSourceKeys; a null list for either is rejected in fromJson.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "playUrlTemplates")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isLive")

  @Volatile
  private var constructorRef: Constructor<RailsChannel>? = null

  override fun toString(): String = "GeneratedJsonAdapter(RailsChannel)"

  override fun fromJson(reader: JsonReader): RailsChannel {
    var name: String? = null
    var streamId: String? = null
    // Placeholder values for defaulted parameters: if the key is absent its mask bit stays set and
    // the defaults constructor ignores what is passed here.
    var isAdult: Int? = 0
    var chNum: Int? = null
    var playUrlTemplate: String? = null
    var playUrlTemplates: List<String>? = null
    var playSourceKeys: List<String>? = null
    var logoUrl: String? = null
    var epgUrl: String? = null
    var isLive: Boolean? = false
    var rawIsLiveLog: String? = null
    var duration: String? = null
    var durationSecs: Int? = null
    // All bits start set, and each case clears the bit at its parameter position, from isAdult at
    // bit 2 to durationSecs at bit 12, so a set bit marks a missing key. name and streamId sit at
    // bits 0 and 1, which are never cleared because they have no defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        1 -> streamId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("streamId",
            "stream_id", reader)
        2 -> {
          isAdult = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isAdult", "is_adult",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // ch_num may be null, but its bit is cleared anyway, so an explicit null replaces the
          // default rather than falling back to it.
          chNum = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          playUrlTemplate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          playUrlTemplates = listOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("playUrlTemplates", "playUrlTemplates", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          playSourceKeys = listOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("playSourceKeys", "playSourceKeys", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          logoUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          epgUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          isLive = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLive", "isLive",
              reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          rawIsLiveLog = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rawIsLiveLog",
              "rawIsLiveLog", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          duration = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          durationSecs = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffe003 leaves only bits 0, 1 and 13 to 31 set, which happens only when all eleven
    // defaulted keys were read. For example, a body missing only duration keeps bit 11 (0x800),
    // giving 0xffffe803, so it takes the reflective branch.
    if (mask0 == 0xffffe003.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RailsChannel(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        streamId = streamId ?: throw Util.missingProperty("streamId", "stream_id", reader),
        isAdult = isAdult!!,
        chNum = chNum,
        playUrlTemplate = playUrlTemplate,
        playUrlTemplates = playUrlTemplates as List<String>,
        playSourceKeys = playSourceKeys as List<String>,
        logoUrl = logoUrl,
        epgUrl = epgUrl,
        isLive = isLive!!,
        rawIsLiveLog = rawIsLiveLog as String,
        duration = duration,
        durationSecs = durationSecs
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST", "RedundantSuppression")
      val localConstructor = this.constructorRef ?:
          RailsChannel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Integer.TYPE, Integer::class.java, String::class.java, List::class.java, List::class.java,
          String::class.java, String::class.java, java.lang.Boolean.TYPE, String::class.java,
          String::class.java, Integer::class.java, Integer.TYPE,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the declared parameter order, then mask0 and a null marker. The name and
      // stream_id checks run while the arguments are evaluated, so a body without them fails with
      // missingProperty before the constructor is called.
      val localInstance = localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
          streamId ?: throw Util.missingProperty("streamId", "stream_id", reader),
          isAdult,
          chNum,
          playUrlTemplate,
          playUrlTemplates,
          playSourceKeys,
          logoUrl,
          epgUrl,
          isLive,
          rawIsLiveLog,
          duration,
          durationSecs,
          mask0,
          null)
      return localInstance
    }
  }

  /**
   * Writes all thirteen keys in the same order as options. Nullable properties go to the writer as
   * JSON null, and whether those keys appear in the output depends on the writer's
   * null-serialization setting.
   */
  override fun toJson(writer: JsonWriter, value_: RailsChannel?) {
    // A null value is rejected rather than written as JSON null; wrapping the adapter with
    // nullSafe handles null before this method is reached.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("stream_id")
    stringAdapter.toJson(writer, value_.streamId)
    writer.name("is_adult")
    intAdapter.toJson(writer, value_.isAdult)
    writer.name("ch_num")
    nullableIntAdapter.toJson(writer, value_.chNum)
    writer.name("playUrlTemplate")
    nullableStringAdapter.toJson(writer, value_.playUrlTemplate)
    writer.name("playUrlTemplates")
    listOfStringAdapter.toJson(writer, value_.playUrlTemplates)
    writer.name("playSourceKeys")
    listOfStringAdapter.toJson(writer, value_.playSourceKeys)
    writer.name("logoUrl")
    nullableStringAdapter.toJson(writer, value_.logoUrl)
    writer.name("epgUrl")
    nullableStringAdapter.toJson(writer, value_.epgUrl)
    writer.name("isLive")
    booleanAdapter.toJson(writer, value_.isLive)
    writer.name("rawIsLiveLog")
    stringAdapter.toJson(writer, value_.rawIsLiveLog)
    writer.name("duration")
    nullableStringAdapter.toJson(writer, value_.duration)
    writer.name("durationSecs")
    nullableIntAdapter.toJson(writer, value_.durationSecs)
    writer.endObject()
  }
}
