package app.playback

/** Content kinds of drareza_local.db rows; [wireValue] is the content_type string stored and sent. */
enum class ContentType(val wireValue: String) {
    VOD_MOVIE("vod_movie"),
    VOD_EPISODE("vod_episode"),
    VOD_TV("vod_tv"),
    LINEAR("linear"),
    FAST_TV("fast_tv"),
    FAST_SPORT("fast_sport"),
    EVENT("event"),
}
