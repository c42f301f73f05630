/*
 * A count with an optional label; both fields default when absent.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileSyncSectionCount(
    val count: Int = 0,
    val label: String? = null,
)
