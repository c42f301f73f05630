package com.drareza.data.model

import com.squareup.moshi.JsonClass

/**
 * Entry of the root index: a URL and its epoch.
 */
@JsonClass(generateAdapter = true)
data class V10RootIndexEntry(
    val url: String,
    val epoch: Long,
)
