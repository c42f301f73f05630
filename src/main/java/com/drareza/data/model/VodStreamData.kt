/*
 * Holds the fields of one stream object read from JSON; every property is an optional string
 * defaulting to null, and stream_icon is exposed as cover.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodStreamData(
    @param:Json(name = "stream_id") val streamId: String? = null,
    @param:Json(name = "name") val name: String? = null,
    @param:Json(name = "container_extension") val containerExtension: String? = null,
    @param:Json(name = "direct_source") val directSource: String? = null,
    @param:Json(name = "category_id") val categoryId: String? = null,
    @param:Json(name = "stream_icon") val cover: String? = null
)
