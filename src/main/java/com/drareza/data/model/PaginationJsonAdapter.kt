/*
 * Converts Pagination to and from a JSON object with four integer keys. fromJson reads the keys in
 * any order into nullable locals and skips unknown keys. It builds the object only once all four
 * have been seen. toJson writes the four keys in a fixed order. Both directions use one Int
 * adapter taken from the Moshi instance.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class PaginationJsonAdapter(moshi: Moshi) : JsonAdapter<Pagination>() {
  /**
   * The key order sets the index that selectName returns: 0 is total and 3 is last_page. Any other
   * key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("total", "per_page",
      "current_page", "last_page")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "total")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("Pagination").append(')') }

  override fun fromJson(reader: JsonReader): Pagination {
    var total: Int? = null
    var perPage: Int? = null
    var currentPage: Int? = null
    var lastPage: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A present key whose value is JSON null throws at once rather than counting as absent.
        0 -> total = intAdapter.fromJson(reader) ?: throw unexpectedNull("total", "total", reader)
        1 -> perPage = intAdapter.fromJson(reader) ?: throw unexpectedNull("perPage",
            "per_page", reader)
        2 -> currentPage = intAdapter.fromJson(reader) ?: throw unexpectedNull("currentPage",
            "current_page", reader)
        3 -> lastPage = intAdapter.fromJson(reader) ?: throw unexpectedNull("lastPage",
            "last_page", reader)
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that was never seen leaves its local null. For example, an object holding only total
    // throws for perPage.
    return Pagination(
        total = total ?: throw missingProperty("total", "total", reader),
        perPage = perPage ?: throw missingProperty("perPage", "per_page", reader),
        currentPage = currentPage ?: throw missingProperty("currentPage", "current_page", reader)
        ,
        lastPage = lastPage ?: throw missingProperty("lastPage", "last_page", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Pagination?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("total")
    intAdapter.toJson(writer, value_.total)
    writer.name("per_page")
    intAdapter.toJson(writer, value_.perPage)
    writer.name("current_page")
    intAdapter.toJson(writer, value_.currentPage)
    writer.name("last_page")
    intAdapter.toJson(writer, value_.lastPage)
    writer.endObject()
  }
}
