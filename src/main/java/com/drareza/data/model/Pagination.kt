/*
 * Holds the paging figures a JSON response reports for a list, mapped by Moshi from snake_case
 * keys.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Pagination(
    @Json(name = "total") val total: Int,
    @Json(name = "per_page") val perPage: Int,
    @Json(name = "current_page") val currentPage: Int,
    @Json(name = "last_page") val lastPage: Int,
)
