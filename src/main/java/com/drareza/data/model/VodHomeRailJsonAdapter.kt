/*
 * Converts VodHomeRail to and from JSON through Moshi, handing each field to a nullable String,
 * Int or List<VodHit> adapter fetched once from the Moshi instance. Reading walks the object key
 * by key against a fixed name table, stores each value and clears one bit per seen key in a mask.
 * If every key appeared, the plain constructor is used; otherwise a reflective defaults-aware
 * constructor, looked up once and cached, gets the mask so absent fields take their declared
 * defaults. Writing emits all seven keys in fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class VodHomeRailJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<VodHomeRail>() {
  /**
   * This order fixes the indices selectName returns, so it must match the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "title", "kind", "tag",
      "count", "rank", "titles")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "key")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "count")

  private val nullableListOfVodHitAdapter: JsonAdapter<List<VodHit>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, VodHit::class.java), emptySet(),
      "titles")

  /**
   * Filled on first use of the fallback path; volatile so a reference stored by one thread is
   * visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<VodHomeRail>? = null

  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("VodHomeRail").append(')') }

  public override fun fromJson(reader: JsonReader): VodHomeRail {
    var key: String? = null
    var title: String? = null
    var kind: String? = null
    var tag: String? = null
    var count: Int? = null
    var rank: Int? = null
    var titles: List<VodHit>? = null
    // Starts with every bit set; each key read clears its own bit (key is bit 0, titles bit 6). A
    // key given as explicit JSON null still counts as present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          key = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          kind = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          tag = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          rank = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          titles = nullableListOfVodHitAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All seven keys seen leaves only bits 7 and up set: -1 with bits 0 to 6 cleared is
    // 0xffffff80.
    return if (mask0 == 0xffffff80.toInt()) {
      VodHomeRail(
        key = key,
        title = title,
        kind = kind,
        tag = tag,
        count = count,
        rank = rank,
        titles = titles
      )
    } else {
      // The int argument marks with set bits the parameters to fill from defaults; for example,
      // only key and titles present gives mask0 0xffffffbe, so title through rank default to null.
      val localConstructor: Constructor<VodHomeRail> = this.constructorRef ?:
          VodHomeRail::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaObjectType,
          Int::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          key,
          title,
          kind,
          tag,
          count,
          rank,
          titles,
          mask0,
          null
      )
    }
  }

  /**
   * Null field values are still passed to the field adapters, so whether they appear in the output
   * depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: VodHomeRail?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    nullableStringAdapter.toJson(writer, value_.key)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("kind")
    nullableStringAdapter.toJson(writer, value_.kind)
    writer.name("tag")
    nullableStringAdapter.toJson(writer, value_.tag)
    writer.name("count")
    nullableIntAdapter.toJson(writer, value_.count)
    writer.name("rank")
    nullableIntAdapter.toJson(writer, value_.rank)
    writer.name("titles")
    nullableListOfVodHitAdapter.toJson(writer, value_.titles)
    writer.endObject()
  }
}
