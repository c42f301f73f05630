package favorites

/**
 * Kinds of favourites as the screens name them; FavoritesManager maps them to the local store's
 * app.playback.ContentType (LIVE_TV -> linear, SPORT -> fast_sport, STREAM_247 -> fast_tv,
 * MOVIE -> vod_movie, SERIES -> vod_tv).
 */
enum class ContentType {
    LIVE_TV,
    MOVIE,
    SERIES,
    SPORT,
    STREAM_247
}
