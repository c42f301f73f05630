/*
 * One live TV category mapped from snake_case JSON keys. Every property has a default, so any key
 * may be missing, and the two counts stay null when absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveTvMasterCategory(
    @Json(name = "live_tv_cat_id") val catId: String = "",
    @Json(name = "live_tv_cat_name") val catName: String = "",
    @Json(name = "live_tv_cat_url") val catUrl: String = "",
    @Json(name = "is_adult_cat") @StrictJsonBoolean val isAdultCat: Boolean = false,
    @Json(name = "category_ops_id") val categoryOpsId: Int? = null,
    @Json(name = "channel_count") val channelCount: Int? = null,
)
