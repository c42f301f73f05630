/*
 * Models a JSON object with one optional epoch string, null when absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class XAdultEpochResponse(
    @Json(name = "epoch") val epoch: String? = null,
)
