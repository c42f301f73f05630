/*
 * Holds pagination counts read from JSON. Every field is optional and is null when its key is
 * missing.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiPagination(
    @Json(name = "total") val total: Int? = null,
    @Json(name = "per_page") val perPage: Int? = null,
    @Json(name = "current_page") val currentPage: Int? = null,
    @Json(name = "last_page") val lastPage: Int? = null
)
