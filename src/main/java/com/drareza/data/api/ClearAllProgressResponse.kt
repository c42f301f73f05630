/*
 * Holds a success flag that JSON must supply, plus deleted_count and row_version defaulting to 0
 * and message defaulting to null.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClearAllProgressResponse(
    @Json(name = "success")
    val success: Boolean,

    @Json(name = "deleted_count")
    val deletedCount: Int = 0,

    @Json(name = "row_version")
    val rowVersion: Long = 0,

    @Json(name = "message")
    val message: String? = null
)
