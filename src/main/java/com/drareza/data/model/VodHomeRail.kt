/*
 * Carries one rail entry mapped from a JSON object by key: display and grouping strings, two
 * optional numbers and a list of VodHit, each null when its key is missing.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodHomeRail(
    @Json(name = "key") val key: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "kind") val kind: String? = null,
    @Json(name = "tag") val tag: String? = null,
    @Json(name = "count") val count: Int? = null,
    @Json(name = "rank") val rank: Int? = null,
    @Json(name = "titles") val titles: List<VodHit>? = null
)
