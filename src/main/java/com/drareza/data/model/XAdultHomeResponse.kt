/*
 * Models a JSON object whose rails, epoch, generated and tag_count keys are all optional,
 * defaulting to empty, null or zero.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class XAdultHomeResponse(
    @Json(name = "rails") val rails: List<XAdultHomeRail> = emptyList(),
    @Json(name = "epoch") val epoch: String? = null,
    @Json(name = "generated") val generated: Long = 0,
    @Json(name = "tag_count") val tagCount: Int = 0,
)
