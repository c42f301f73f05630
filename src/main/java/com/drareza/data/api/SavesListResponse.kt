/*
 * Holds the decoded body of a saves-list reply under snake_case JSON names. Every property has a
 * default, so a missing key decodes to false, null or 0 instead of failing.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SavesListResponse(
    @Json(name = "success")            val success: Boolean = false,
    @Json(name = "list_key")           val listKey: String? = null,
    @Json(name = "items")              val items: List<SavesV2Item>? = null,
    @Json(name = "items_schema_version") val itemsSchemaVersion: Int = 0,
    @Json(name = "build_version")      val buildVersion: Int? = null,
    @Json(name = "updated_at")         val updatedAt: String? = null,
    @Json(name = "count")              val count: Int? = null,
    @Json(name = "error")              val error: String? = null,
)
