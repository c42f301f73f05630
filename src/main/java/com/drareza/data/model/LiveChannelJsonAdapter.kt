/*
 * Converts between JSON objects and LiveChannel values with Moshi. fromJson reads each known key
 * into a local through a delegate adapter for that key's type, skips unknown keys, and records in
 * mask0 which optional keys appeared. After the object ends, it uses the plain constructor when
 * every optional key was present. Otherwise it uses the reflective defaults constructor, so absent
 * keys take the class defaults. toJson writes every property back under the same keys and in the
 * same order as the options table.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Each fromJson call works only on its own locals, so parses share no state; the one mutable field
 * is the cached constructor.
 */
class LiveChannelJsonAdapter(moshi: Moshi):
  JsonAdapter<LiveChannel>() {
  /**
   * Key order fixes the index that selectName returns, and fromJson uses index n both as its
   * branch label and as the mask bit n to clear, so inserting or reordering a key means
   * renumbering those branches and their masks together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("num", "name", "stream_type",
      "stream_id", "stream_icon", "epg_channel_id", "added", "category_id", "is_adult",
      "custom_sid", "tv_archive", "direct_source", "playUrlTemplates", "playSourceKeys", "epg_url",
      "epg_nn_url", "is_live", "is_live_raw_log", "tv_archive_duration", "links", "categories",
      "duration", "duration_secs", "epgNow", "epgNext", "epgNowStartEpoch", "epgNextStartEpoch",
      "epgNowStopEpoch", "eventStartEpoch", "eventStopEpoch", "eventLeague")

  /**
   * Reused for every nullable Int key (num, tv_archive, tv_archive_duration, duration_secs); the
   * trailing name belongs to the first of them.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "num")

  /**
   * Shared by name, stream_id and is_live_raw_log; the non-null rule for those keys comes from the
   * throw at each call site, not from this adapter.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "streamType")

  /**
   * Looked up with the primitive class, unlike nullableIntAdapter, because is_adult maps to a
   * non-null Int.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "isAdult")

  /**
   * Used for both playUrlTemplates and playSourceKeys; a null list read for either is rejected at
   * the call site.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "playUrlTemplates")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isLive")

  private val nullableStreamLinksAdapter: JsonAdapter<StreamLinks?> = moshi.adapter(StreamLinks::class.java, emptySet(), "links")

  /**
   * The element type is the boxed Integer because a generic List cannot hold primitive ints.
   */
  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "categories")

  /**
   * Shared by all five epoch keys.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "epgNowStartEpoch")

  @Volatile
  private var constructorRef: Constructor<LiveChannel>? = null

  /**
   * Capacity 33 is the exact result length: 21 prefix characters, 11 for LiveChannel and 1 closing
   * parenthesis.
   */
  override fun toString(): String = StringBuilder(33).apply { append("GeneratedJsonAdapter(").append("LiveChannel").append(')') }.toString()

  /**
   * Throws through Util when name or stream_id is missing at the end, or when a non-null key holds
   * JSON null; a repeated key simply overwrites the earlier value, since its branch assigns again.
   */
  override fun fromJson(reader: JsonReader): LiveChannel {
    var num: Int? = null
    var name: String? = null
    var streamType: String? = null
    var streamId: String? = null
    var streamIcon: String? = null
    var epgChannelId: String? = null
    var added: String? = null
    var categoryId: String? = null
    // Starts at 0 rather than null because the reflective path passes it to a primitive int
    // parameter, which cannot take null; when is_adult is absent, its mask bit stays set and the
    // constructor uses the class default instead.
    var isAdult: Int? = 0
    var customSid: String? = null
    var tvArchive: Int? = null
    var directSource: String? = null
    var playUrlTemplates: List<String>? = null
    var playSourceKeys: List<String>? = null
    var epgUrl: String? = null
    var epgNnUrl: String? = null
    // Starts at false for the same reason as isAdult: the boolean parameter needs a non-null value
    // even when the default is used.
    var isLive: Boolean? = false
    var rawIsLiveLog: String? = null
    var tvArchiveDuration: Int? = null
    var links: StreamLinks? = null
    var categories: List<Int>? = null
    var duration: String? = null
    var durationSecs: Int? = null
    var epgNow: String? = null
    var epgNext: String? = null
    var epgNowStartEpoch: Long? = null
    var epgNextStartEpoch: Long? = null
    var epgNowStopEpoch: Long? = null
    var eventStartEpoch: Long? = null
    var eventStopEpoch: Long? = null
    var eventLeague: String? = null
    reader.beginObject()
    // All 32 bits start set, and each optional key read clears the bit matching its option index.
    // Bits 1 (name) and 3 (stream_id) are never cleared because those parameters have no default,
    // and no key maps to bit 31.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue also consumes any nested object or array, leaving the reader at the next
          // name.
          reader.skipValue()
        }
        0 -> {
          num = nullableIntAdapter.fromJson(reader)
          // Clearing bit 0 marks num as supplied, so its default is not applied, even when the
          // supplied value is null.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // A required key with no mask bit: an explicit null throws here, while a missing key is
        // caught after the loop.
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> {
          streamType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> streamId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("streamId",
            "stream_id", reader)
        4 -> {
          streamIcon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          epgChannelId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          added = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          categoryId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          // is_adult has a default, so it may be absent, but an explicit JSON null is still
          // rejected.
          isAdult = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isAdult", "is_adult",
              reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          customSid = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          tvArchive = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          directSource = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          // Same rule as is_adult: the key may be absent but not null.
          playUrlTemplates = listOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("playUrlTemplates", "playUrlTemplates", reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          playSourceKeys = listOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("playSourceKeys", "playSourceKeys", reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          epgUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          epgNnUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          isLive = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLive",
              "is_live", reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          // Read from is_live_raw_log, a key that differs from the property name; it may be absent
          // but not null.
          rawIsLiveLog = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("rawIsLiveLog", "is_live_raw_log", reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          tvArchiveDuration = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          links = nullableStreamLinksAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          categories = nullableListOfIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          duration = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          durationSecs = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          epgNow = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          epgNext = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        25 -> {
          epgNowStartEpoch = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfdffffff.toInt()
        }
        26 -> {
          epgNextStartEpoch = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfbffffff.toInt()
        }
        27 -> {
          epgNowStopEpoch = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xf7ffffff.toInt()
        }
        28 -> {
          eventStartEpoch = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xefffffff.toInt()
        }
        29 -> {
          eventStopEpoch = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xdfffffff.toInt()
        }
        30 -> {
          eventLeague = nullableStringAdapter.fromJson(reader)
          // Index 30 is the last option, so bit 30 is the highest bit any key clears.
          mask0 = mask0 and 0xbfffffff.toInt()
        }
      }
    }
    reader.endObject()
    // 0x8000000a leaves only bits 1, 3 and 31 set, which happens only when all 29 optional keys
    // appeared; the casts below hold because each of those keys' branches rejects null. Example: a
    // payload with just name and stream_id leaves mask0 at -1, so control goes to the reflective
    // branch with every default bit set.
    if (mask0 == 0x8000000a.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LiveChannel(
          num = num,
          name = name ?: throw Util.missingProperty("name", "name", reader),
          streamType = streamType,
          streamId = streamId ?: throw Util.missingProperty("streamId", "stream_id", reader),
          streamIcon = streamIcon,
          epgChannelId = epgChannelId,
          added = added,
          categoryId = categoryId,
          isAdult = isAdult as Int,
          customSid = customSid,
          tvArchive = tvArchive,
          directSource = directSource,
          playUrlTemplates = playUrlTemplates as List<String>,
          playSourceKeys = playSourceKeys as List<String>,
          epgUrl = epgUrl,
          epgNnUrl = epgNnUrl,
          isLive = isLive as Boolean,
          rawIsLiveLog = rawIsLiveLog as String,
          tvArchiveDuration = tvArchiveDuration,
          links = links,
          categories = categories,
          duration = duration,
          durationSecs = durationSecs,
          epgNow = epgNow,
          epgNext = epgNext,
          epgNowStartEpoch = epgNowStartEpoch,
          epgNextStartEpoch = epgNextStartEpoch,
          epgNowStopEpoch = epgNowStopEpoch,
          eventStartEpoch = eventStartEpoch,
          eventStopEpoch = eventStopEpoch,
          eventLeague = eventLeague
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<LiveChannel> = this.constructorRef ?:
          LiveChannel::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          String::class.java, Int::class.javaObjectType, String::class.java,
          List::class.java, List::class.java, String::class.java, String::class.java,
          Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaObjectType,
          StreamLinks::class.java, List::class.java, String::class.java, Int::class.javaObjectType,
          String::class.java, String::class.java, Long::class.javaObjectType,
          Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
          Long::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the parameter order given to getDeclaredConstructor above. The
      // constructor applies the default for each parameter whose mask bit is still set and ignores
      // the value passed, so the placeholder 0, false and nulls never reach the object. The
      // trailing null fills the marker parameter.
      return localConstructor.newInstance(
          num,
          name ?: throw Util.missingProperty("name", "name", reader),
          streamType,
          streamId ?: throw Util.missingProperty("streamId", "stream_id", reader),
          streamIcon,
          epgChannelId,
          added,
          categoryId,
          isAdult,
          customSid,
          tvArchive,
          directSource,
          playUrlTemplates,
          playSourceKeys,
          epgUrl,
          epgNnUrl,
          isLive,
          rawIsLiveLog,
          tvArchiveDuration,
          links,
          categories,
          duration,
          durationSecs,
          epgNow,
          epgNext,
          epgNowStartEpoch,
          epgNextStartEpoch,
          epgNowStopEpoch,
          eventStartEpoch,
          eventStopEpoch,
          eventLeague,
          mask0,
          null
      )
    }
  }

  /**
   * Writes all 31 keys in options order. A null property's key is dropped unless the writer
   * serializes nulls, and on the next read such keys are filled from the class defaults.
   */
  override fun toJson(writer: JsonWriter, value_: LiveChannel?) {
    if (value_ == null) {
      // A null top-level value is rejected here; wrapping with nullSafe() makes the writer emit
      // JSON null instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("num")
    nullableIntAdapter.toJson(writer, value_.num)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("stream_type")
    nullableStringAdapter.toJson(writer, value_.streamType)
    writer.name("stream_id")
    stringAdapter.toJson(writer, value_.streamId)
    writer.name("stream_icon")
    nullableStringAdapter.toJson(writer, value_.streamIcon)
    writer.name("epg_channel_id")
    nullableStringAdapter.toJson(writer, value_.epgChannelId)
    writer.name("added")
    nullableStringAdapter.toJson(writer, value_.added)
    writer.name("category_id")
    nullableStringAdapter.toJson(writer, value_.categoryId)
    writer.name("is_adult")
    intAdapter.toJson(writer, value_.isAdult)
    writer.name("custom_sid")
    nullableStringAdapter.toJson(writer, value_.customSid)
    writer.name("tv_archive")
    nullableIntAdapter.toJson(writer, value_.tvArchive)
    writer.name("direct_source")
    nullableStringAdapter.toJson(writer, value_.directSource)
    writer.name("playUrlTemplates")
    listOfStringAdapter.toJson(writer, value_.playUrlTemplates)
    writer.name("playSourceKeys")
    listOfStringAdapter.toJson(writer, value_.playSourceKeys)
    writer.name("epg_url")
    nullableStringAdapter.toJson(writer, value_.epgUrl)
    writer.name("epg_nn_url")
    nullableStringAdapter.toJson(writer, value_.epgNnUrl)
    writer.name("is_live")
    booleanAdapter.toJson(writer, value_.isLive)
    // Written under is_live_raw_log to match the key fromJson reads.
    writer.name("is_live_raw_log")
    stringAdapter.toJson(writer, value_.rawIsLiveLog)
    writer.name("tv_archive_duration")
    nullableIntAdapter.toJson(writer, value_.tvArchiveDuration)
    writer.name("links")
    nullableStreamLinksAdapter.toJson(writer, value_.links)
    writer.name("categories")
    nullableListOfIntAdapter.toJson(writer, value_.categories)
    writer.name("duration")
    nullableStringAdapter.toJson(writer, value_.duration)
    writer.name("duration_secs")
    nullableIntAdapter.toJson(writer, value_.durationSecs)
    writer.name("epgNow")
    nullableStringAdapter.toJson(writer, value_.epgNow)
    writer.name("epgNext")
    nullableStringAdapter.toJson(writer, value_.epgNext)
    writer.name("epgNowStartEpoch")
    nullableLongAdapter.toJson(writer, value_.epgNowStartEpoch)
    writer.name("epgNextStartEpoch")
    nullableLongAdapter.toJson(writer, value_.epgNextStartEpoch)
    writer.name("epgNowStopEpoch")
    nullableLongAdapter.toJson(writer, value_.epgNowStopEpoch)
    writer.name("eventStartEpoch")
    nullableLongAdapter.toJson(writer, value_.eventStartEpoch)
    writer.name("eventStopEpoch")
    nullableLongAdapter.toJson(writer, value_.eventStopEpoch)
    writer.name("eventLeague")
    nullableStringAdapter.toJson(writer, value_.eventLeague)
    writer.endObject()
  }
}
