/*
 * Holds the decoded body of a saves mutation reply. Missing keys default to false or null, so
 * partial replies still decode.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SavesMutationResponse(
    @Json(name = "success")        val success: Boolean = false,
    @Json(name = "message")        val message: String? = null,
    @Json(name = "deleted_count")  val deletedCount: Int? = null,
    @Json(name = "error")          val error: String? = null,
)
