/*
 * Declares the top-level search reply: the echoed query, the grouped results, and optional counts
 * and timing in milliseconds.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchApiResponse(
    @Json(name = "query") val query: String,
    @Json(name = "results") val results: SearchApiResults,
    @Json(name = "counts") val counts: SearchApiCounts? = null,
    @Json(name = "timing_ms") val timingMs: Double? = null,
)
