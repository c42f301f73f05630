package app.watched

/** What a watched mark or history row is about. */
enum class MediaType {
    MOVIE,
    SERIES,
    EPISODE,
    LIVE,
    FAST
}
