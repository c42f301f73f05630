/*
 * Holds one category record from JSON; isAdultCat has no @Json name, so its JSON key is the
 * property name itself.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Category(
    @Json(name = "category_id") val categoryId: String,
    @Json(name = "category_name") val categoryName: String,
    @Json(name = "parent_id") val parentId: Int? = null,
    val isAdultCat: Boolean = false
)
