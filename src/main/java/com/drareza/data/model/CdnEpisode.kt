/*
 * Holds one episode as delivered by the CDN JSON and turns it into the app's Episode model. The
 * play URL template is picked from the two optional osp fields and carried into Episode unchanged.
 */
package com.drareza.data.model

import app.catalog.ContentIds
import app.remoteconfig.PlayTemplateSelection
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = false, no generated Moshi adapter is expected for this class.
 */
@JsonClass(generateAdapter = false)
data class CdnEpisode(
    val streamId: String,
    val suffix: String? = "mp4",
    val episodeNum: Int,
    val title: String? = null,
    val plot: String? = null,
    val durationSecs: Int? = null,
    val image: String? = null,
    val airDate: String? = null,
    val playUrlOsp1: String? = null,
    val playUrlOsp2: String? = null,
) {
    /**
     * 1순위 osp2, 2순위 osp1. 둘 다 없으면 null.
     */
    val preferredPlayTemplate: String?
        get() = preferredPlayTemplateSelection()?.template

    /**
     * Blank counts as absent, so a blank osp2 falls through to osp1. sourceKey records the chosen
     * field, "pu2" or "pu1".
     */
    fun preferredPlayTemplateSelection(): PlayTemplateSelection? = when {
        !playUrlOsp2.isNullOrBlank() -> PlayTemplateSelection(
            template = playUrlOsp2,
            sourceKey = "pu2",
        )
        !playUrlOsp1.isNullOrBlank() -> PlayTemplateSelection(
            template = playUrlOsp1,
            sourceKey = "pu1",
        )
        else -> null
    }

    /**
     * Builds the Episode's id with ContentIds.resolveEpisodeId from the caller's season and series
     * uid plus this entry's streamId and episode number. plot and durationSecs are copied both at
     * top level and into EpisodeInfo, and suffix becomes containerExtension.
     */
    fun toEpisode(seriesCatalogUid: String, seasonNumber: Int): Episode {
        return Episode(
            id = ContentIds.resolveEpisodeId(
                season = seasonNumber,
                episode = episodeNum,
                seriesCatalogUid = seriesCatalogUid,
                contentUid = streamId,
            ),
            episodeNum = episodeNum,
            title = title,
            containerExtension = suffix,
            plot = plot,
            durationSecs = durationSecs,
            info = EpisodeInfo(
                airDate = airDate,
                plot = plot,
                durationSecs = durationSecs,
                movieImage = image,
            ),
            playUrlTemplate = preferredPlayTemplate,
        )
    }
}
