/*
 * JSON model of one category, mapping its id, name and URL keys; any absent key reads as an empty
 * string.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Live247MasterCategory(
    @Json(name = "live_247_cat_id")  val catId: String = "",
    @Json(name = "live_247_cat_name") val catName: String = "",
    @Json(name = "live_247_cat_url")  val catUrl: String = "",
)
