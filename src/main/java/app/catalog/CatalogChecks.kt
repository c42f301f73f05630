package app.catalog

import com.drareza.data.model.CdnSeriesDetail
import com.drareza.network.ApiException

/**
 * The checks continue watching and last watched make against the catalogue (LastWatchedHydrator,
 * CwMetadataFetcher): a title whose detail document the catalogue no longer serves, and an episode
 * its series no longer lists, are dropped and their saved progress cleared.
 */

/** The detail request failed because the catalogue has no such title (404 or 410); other failures say nothing. */
fun Result<*>.isMissingFromCatalog(): Boolean =
    (exceptionOrNull() as? ApiException)?.statusCode.let { it == 404 || it == 410 }

/** The series lists seasons but not this season's episode; without a season and episode nothing is missing. */
fun CdnSeriesDetail.isMissingEpisode(season: Int?, episode: Int?): Boolean =
    season != null && episode != null && seasons.isNotEmpty() &&
        seasons.none { s -> s.seasonNumber == season && s.episodes.any { it.episodeNum == episode } }

/** The catalogue uid of an episode's series: a numeric tmdb id, or the series part of an episode id ("12_s2_e5", "12_2_5"). */
object SeriesUids {
    fun fromTmdbId(tmdbId: String?): String? = tmdbId?.trim()?.takeIf { it.isNotEmpty() && it.all(Char::isDigit) }

    fun fromContentId(contentId: String): String? =
        ContentIds.parseEpisodeKey(contentId)?.seriesUid
            ?: contentId.trim().takeIf { ContentIds.shortEpisodePattern.matches(it) }?.substringBefore('_')
}
