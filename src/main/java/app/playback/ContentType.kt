package app.playback

/** Content kinds of drareza_local.db rows; [wireValue] is the content_type string stored and sent. */
enum class ContentType(val wireValue: String) {
    // Order as the compiled bodies read it (GetContinueWatchingItem, RemoveFavourite: 0 movie, 1 series, 2 episode).
    VOD_MOVIE("vod_movie"),
    VOD_TV("vod_tv"),
    VOD_EPISODE("vod_episode"),
    LINEAR("linear"),
    FAST_TV("fast_tv"),
    FAST_SPORT("fast_sport"),
    EVENT("event"),
}
