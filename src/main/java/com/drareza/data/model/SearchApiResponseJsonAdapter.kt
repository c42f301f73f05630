/*
 * Moshi adapter that turns a JSON object into a SearchApiResponse and back. fromJson matches each
 * key to an index in options and reads the value with the matching delegate adapter. It records in
 * mask0 which optional keys appeared. It then picks between the plain constructor and a cached
 * reflective defaults constructor. toJson always writes the four names in fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchApiResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SearchApiResponse>() {
  /**
   * Name order fixes the indices selectName returns (query 0, results 1, counts 2, timing_ms 3),
   * and the when branches and mask bit positions rely on them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "query",
      "results",
      "counts",
      "timing_ms"
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "query")

  private val searchApiResultsAdapter: JsonAdapter<SearchApiResults> =
      moshi.adapter(SearchApiResults::class.java, emptySet(), "results")

  private val nullableSearchApiCountsAdapter: JsonAdapter<SearchApiCounts?> =
      moshi.adapter(SearchApiCounts::class.java, emptySet(), "counts")

  /**
   * javaObjectType selects boxed Double, so the adapter can yield null for timing_ms.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "timingMs")

  /**
   * Holds the defaults constructor after its first reflective lookup; Volatile makes the cached
   * value visible across threads, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<SearchApiResponse>? = null

  /**
   * Capacity 39 is the exact result length: 21 for the prefix, 17 for the class name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("SearchApiResponse").append(')') }

  override fun fromJson(reader: JsonReader): SearchApiResponse {
    var query: String? = null
    var results: SearchApiResults? = null
    var counts: SearchApiCounts? = null
    var timingMs: Double? = null
    // Cleared bits mark optional parameters that were present in the JSON
    var mask0 = -1
    // Only bits 2 and 3 (counts, timing_ms) are ever cleared; bits 0 and 1 stay set because query
    // and results have no defaults.
    reader.beginObject()
    while (reader.hasNext()) {
      // A key repeated in the object overwrites the value read earlier.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown names are consumed with their values so the loop can go on.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null fails here at once; a key that is absent fails only after the
          // loop, in missingProperty.
          query = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("query", "query",
              reader)
        }
        1 -> {
          results = searchApiResultsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results",
              "results", reader)
        }
        2 -> {
          counts = nullableSearchApiCountsAdapter.fromJson(reader)
          // The bit is cleared even for an explicit null, so a present null skips the default.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          timingMs = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffff3 means bits 2 and 3 are both cleared: every optional key was seen, so no default
    // is needed.
    if (mask0 == 0xfffffff3.toInt()) {
      return SearchApiResponse(
          query = query ?: throw Util.missingProperty("query", "query", reader),
          results = results ?: throw Util.missingProperty("results", "results", reader),
          counts = counts,
          timingMs = timingMs
      )
    } else {
      // Otherwise each parameter whose bit is still set takes its default; e.g. JSON with only
      // counts leaves mask0 = 0xfffffffb, so timingMs falls back to null.
      val localConstructor: Constructor<SearchApiResponse> =
          this.constructorRef ?: SearchApiResponse::class.java.getDeclaredConstructor(String::class.java,
          SearchApiResults::class.java, SearchApiCounts::class.java, Double::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The trailing null fills the marker parameter slot.
      return localConstructor.newInstance(
          query ?: throw Util.missingProperty("query", "query", reader),
          results ?: throw Util.missingProperty("results", "results", reader),
          counts,
          timingMs,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SearchApiResponse?) {
    if (value_ == null) {
      // Nullable values must go through nullSafe(), which handles null before this method runs.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("query")
    stringAdapter.toJson(writer, value_.query)
    writer.name("results")
    searchApiResultsAdapter.toJson(writer, value_.results)
    // The names for counts and timing_ms are written even when their values are null; the writer's
    // serializeNulls setting decides whether such a pair appears.
    writer.name("counts")
    nullableSearchApiCountsAdapter.toJson(writer, value_.counts)
    writer.name("timing_ms")
    nullableDoubleAdapter.toJson(writer, value_.timingMs)
    writer.endObject()
  }
}
