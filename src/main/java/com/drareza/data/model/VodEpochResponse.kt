/*
 * Keeps the epoch as a nullable string, unlike the Long epoch of root index entries.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodEpochResponse(@Json(name = "epoch") val epoch: String? = null)
