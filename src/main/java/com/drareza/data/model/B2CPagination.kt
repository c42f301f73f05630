package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field defaults to null, so an absent key and an explicit null read alike.
 */
@JsonClass(generateAdapter = true)
data class B2CPagination(
    @param:Json(name = "page")
    val page: Int? = null,
    @param:Json(name = "per_page")
    val perPage: Int? = null,
    @param:Json(name = "total_pages")
    val totalPages: Int? = null,
    @param:Json(name = "total_items")
    val totalItems: Int? = null
)
