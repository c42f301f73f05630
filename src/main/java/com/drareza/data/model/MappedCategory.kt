package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * UI model for content category.
 */
@JsonClass(generateAdapter = true)
data class MappedCategory(
    @Json(name = "id")
    val categoryId: String,
    @Json(name = "name")
    val categoryName: String,
    @Json(name = "url")
    val chunkBaseUrl: String, // Base URL for fetching chunks
    @Json(name = "is_adult_cat")
    val isAdultCat: Boolean = false,
) {
    /**
     * Convert to Category data model.
     */
    fun toCategory(): Category =
        Category(
            categoryId = categoryId,
            categoryName = categoryName,
            null,
            isAdultCat = isAdultCat,
        )
}
