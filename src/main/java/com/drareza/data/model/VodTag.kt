/*
 * Holds one decoded tag entry; every field is nullable and stays null when its JSON key is absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodTag(
    @Json(name = "tag")   val tag: String? = null,
    @Json(name = "label") val label: String? = null,
    @Json(name = "count") val count: Int? = null,
    @Json(name = "rank")  val rank: Int? = null,
)
