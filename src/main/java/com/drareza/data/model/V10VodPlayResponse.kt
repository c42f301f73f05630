/*
 * Decodes the play response for one content item with a Moshi-generated adapter; every property
 * has a default, so absent JSON keys give empty strings, nulls or false instead of failing.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A whitespace-only play template such as "  " becomes null through preferredPlayTemplate.
 */
@JsonClass(generateAdapter = true)
data class V10VodPlayResponse(
    @Json(name = "content_id") val contentId: String = "",
    @Json(name = "name") val name: String = "",
    @Json(name = "content_type") val contentType: String? = null,
    @StrictJsonBoolean
    @Json(name = "hide_fav") val hideFav: Boolean = false,
    @Json(name = "reason") val reason: String? = null,
    @Json(name = "toast_message") val toastMessage: String? = null,
    @StrictJsonBoolean
    @Json(name = "is_live") val isLive: Boolean = false,
    @Json(name = "play_template") val playTemplate: String? = null,
    @Json(name = "ext") val ext: String? = null,
) {
    /** Шаблон воспроизведения или null, если он пустой. */
    fun preferredPlayTemplate(): String? = playTemplate?.takeIf { it.isNotBlank() }
}
