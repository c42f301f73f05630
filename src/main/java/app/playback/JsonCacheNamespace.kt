package app.playback

/** The json_cache namespaces (cache policies) of the API URLs; [key] is the namespace column's value. */
enum class JsonCacheNamespace(val key: String) {
    NO_CACHE("none"),
    INDEX_JSON("index_json"),
    VOD_RAILS("vod_rails"),
    VOD_PEOPLE("vod_people"),
    LIVE_CATALOG("live_catalog"),
    SPORT_CATALOG("sport_catalog"),
    FAST_CATALOG("fast_catalog"),
}
