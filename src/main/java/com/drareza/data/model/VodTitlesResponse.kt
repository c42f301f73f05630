/*
 * Holds decoded VodHit titles with total, limit and offset numbers and tag, label, key, title and
 * q strings; each field is nullable and null when its key is absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodTitlesResponse(
    @Json(name = "titles")  val titles: List<VodHit>? = null,
    @Json(name = "total")   val total: Int? = null,
    @Json(name = "limit")   val limit: Int? = null,
    @Json(name = "offset")  val offset: Int? = null,
    @Json(name = "tag")     val tag: String? = null,
    @Json(name = "label")   val label: String? = null,
    @Json(name = "key")     val key: String? = null,
    @Json(name = "title")   val title: String? = null,
    @Json(name = "q")       val q: String? = null,
)
