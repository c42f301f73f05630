/*
 * Builds CDN image URLs for series, movie, episode and people artwork from the remote-config image
 * base and a density tier. Every URL embeds the tier twice, once as a folder suffix and once as a
 * file suffix. The size helpers return dimensions that match each tier. Builders that take a
 * nullable id return null for a null id rather than a URL.
 */
package app.catalog

import android.content.res.Resources
import util.unsafeLazy
import app.remoteconfig.RemoteConfigHolder

object ImageUrls {
    /**
     * Every builder and size helper reads this. Its value is either xhdpi or tvdpi.
     */
    val imageDensity: String by unsafeLazy { provideImageDensity() }

    private fun provideImageDensity(): String {
        // Throws ClassCastException if the provider does not return a String.
        // ConstantProvider kind 2 (R8 lambda bag): density 2x and above serves the xhdpi images.
        return if (Resources.getSystem().displayMetrics.density >= 2.0f) "xhdpi" else "tvdpi"
    }

    fun railSeriesCardUrl(seriesId: String?): String? {
        // E.g. id 77 at xhdpi gives
        // base/series/backdrops_series/rail_series_xhdpi/77_series_card_xhdpi.webp.
        return if (seriesId != null) {
            "${baseUrl()}/series/backdrops_series/rail_series_${imageDensity}/${seriesId}_series_card_${imageDensity}.webp"
        } else {
            null
        }
    }

    fun detailCardWidth(): Int {
        // Compares against the literal xhdpi, so any other tier value selects the second size.
        return if (imageDensity == "xhdpi") 468 else 504
    }

    fun railCardHeight(): Int {
        // The height and width helpers follow the same tier split.
        return if (imageDensity == "xhdpi") 225 else 150
    }

    fun heroWidth(): Int {
        return if (imageDensity == "xhdpi") 400 else 266
    }

    fun moviePosterUrl(movieSeriesId: String?): String? {
        return if (movieSeriesId != null) {
            "${baseUrl()}/movies/posters_movies/card_movies_${imageDensity}/${movieSeriesId}_movie_poster_${imageDensity}.webp"
        } else {
            null
        }
    }

    /**
     * Season and episode are written unpadded with uppercase S and E, e.g. season 2, episode 5
     * gives 77_S2_E5_still_tvdpi.webp.
     */
    fun episodeStillUrl(season: Int, episode: Int, seriesId: String?): String? {
        return if (seriesId != null) {
            "${baseUrl()}/series/stills_episodes/rail_episodes_${imageDensity}/${seriesId}_S${season}_E${episode}_still_${imageDensity}.webp"
        } else {
            null
        }
    }

    fun baseUrl(): String {
        // Read on every call, so the URLs follow the current remote config. The builders append
        // paths that begin with a slash.
        return RemoteConfigHolder.config.cdn.images
    }

    /**
     * peopleId is a non-null Int, so this builder always returns a URL.
     */
    fun peopleThumbnailUrl(peopleId: Int): String {
        return "${baseUrl()}/people/people_thumbnail_${imageDensity}/${peopleId}_people_thumbnail_${imageDensity}.webp"
    }

    fun seriesPosterUrl(seriesId: String?): String? {
        return if (seriesId != null) {
            "${baseUrl()}/series/posters_series/card_series_${imageDensity}/${seriesId}_series_poster_${imageDensity}.webp"
        } else {
            null
        }
    }

    fun seriesHeroUrl(seriesId: String?): String? {
        return if (seriesId != null) {
            "${baseUrl()}/series/backdrops_series/hero_series_${imageDensity}/${seriesId}_series_backdrop_hero_${imageDensity}.webp"
        } else {
            null
        }
    }

    fun seriesDetailCardUrl(seriesId: String?): String? {
        return if (seriesId != null) {
            "${baseUrl()}/series/backdrops_series/detail_card_series_${imageDensity}/${seriesId}_series_detail_card_${imageDensity}.webp"
        } else {
            null
        }
    }

    /**
     * The movie builders use the movies folders. As in every builder here, the id is inserted as
     * it is, without trimming or encoding.
     */
    fun movieHeroUrl(movieSeriesId: String?): String? {
        return if (movieSeriesId != null) {
            "${baseUrl()}/movies/backdrops_movies/hero_movies_${imageDensity}/${movieSeriesId}_movie_backdrop_hero_${imageDensity}.webp"
        } else {
            null
        }
    }

    fun movieDetailCardUrl(movieSeriesId: String?): String? {
        return if (movieSeriesId != null) {
            "${baseUrl()}/movies/backdrops_movies/detail_card_movies_${imageDensity}/${movieSeriesId}_movie_detail_card_${imageDensity}.webp"
        } else {
            null
        }
    }

    fun railMovieCardUrl(movieSeriesId: String?): String? {
        return if (movieSeriesId != null) {
            "${baseUrl()}/movies/backdrops_movies/rail_movies_${imageDensity}/${movieSeriesId}_movie_card_${imageDensity}.webp"
        } else {
            null
        }
    }
}
