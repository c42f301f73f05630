/*
 * Decodes a movie detail from short JSON keys and turns it into app models. tmdbId and resolvedId
 * build string ids from the numeric id and stream id. preferredPlayTemplateSelection picks one
 * playback URL template and records which key it came from. preferredPlayTemplate returns only
 * that template's text. toMovieData maps the fields into a MovieData.
 */
package com.drareza.data.model

import app.remoteconfig.PlayTemplateSelection
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's code generator makes no adapter for this class, so decoding depends on the adapters the
 * Moshi instance was built with.
 */
@JsonClass(generateAdapter = false)
data class CdnMovieDetail(
    @Json(name = "t") val type: String? = "movie",
    @Json(name = "i") val id: Int,
    @Json(name = "n") val name: String,
    @Json(name = "p") val plot: String? = null,
    @Json(name = "c") val cast: String? = null,
    @Json(name = "d") val director: String? = null,
    @Json(name = "r") val rating: String? = null,
    @Json(name = "rd") val releaseDate: String? = null,
    @Json(name = "du") val duration: String? = null,
    @Json(name = "ag") val age: String? = null,
    @Json(name = "ad") val adult: Int? = null,
    @Json(name = "si") val streamId: String? = null,
    @Json(name = "su") val suffix: String? = null,
    @Json(name = "play_url") val playUrl: String? = null,
    @Json(name = "pu1") val playUrlOsp1: String? = null,
    @Json(name = "pu2") val playUrlOsp2: String? = null,
    @Json(name = "aw") val alsoWatched: String? = null
) {
    /**
     * For example, id 550 gives "550".
     */
    val tmdbId: String get() = id.toString()

    /** Stream id, falling back to the TMDB id. */
    val resolvedId: String get() = streamId ?: tmdbId

    /** Picks the first non-blank template in the order pu2, pu1, play_url. */
    fun preferredPlayTemplateSelection(): PlayTemplateSelection? = when {
        // Blank values are skipped as well as nulls, so if pu2 is only spaces and pu1 is set, the
        // result uses pu1 with sourceKey "pu1".
        !playUrlOsp2.isNullOrBlank() -> PlayTemplateSelection(
            template = playUrlOsp2,
            sourceKey = "pu2"
        )
        !playUrlOsp1.isNullOrBlank() -> PlayTemplateSelection(
            template = playUrlOsp1,
            sourceKey = "pu1"
        )
        !playUrl.isNullOrBlank() -> PlayTemplateSelection(
            template = playUrl,
            sourceKey = "play_url"
        )
        else -> null
    }

    val preferredPlayTemplate: String?
        get() = preferredPlayTemplateSelection()?.template

    /**
     * Arguments are passed by position, so their order must match the MovieData constructor. The
     * raw streamId is passed, not resolvedId, so it can be null. adult becomes true only for
     * exactly 1, while null or 2 give false.
     */
    fun toMovieData(): MovieData = MovieData(
        streamId,
        name,
        plot,
        cast,
        director,
        null,
        releaseDate,
        duration,
        null,
        rating,
        null,
        null,
        null,
        null,
        null,
        null,
        tmdbId,
        age,
        null,
        suffix,
        null,
        adult == 1
    )
}
