/*
 * JSON model for one category: id, name and URL strings, each empty when its key is absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdultMasterCategory(
    @Json(name = "adult_cat_id") val catId: String = "",
    @Json(name = "adult_cat_name") val catName: String = "",
    @Json(name = "adult_cat_url") val catUrl: String = ""
)
