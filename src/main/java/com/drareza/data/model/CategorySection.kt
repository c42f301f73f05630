package com.drareza.data.model

import com.squareup.moshi.JsonClass

/**
 * Categories grouped by content type and region.
 */
@JsonClass(generateAdapter = true)
data class CategorySection(
    val contentType: String,
    val region: String?,
    val categories: List<MappedCategory>,
)
