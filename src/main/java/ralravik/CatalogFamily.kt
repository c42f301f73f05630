package ralravik

/**
 * Families of catalog JSON files. The order is relied upon: CatalogJsonSyncCoordinator clears the
 * parsed caches by ordinal (1 = VOD rail manifests, 2 = live TV master, 4 = sport mapping,
 * 6 = 24/7 master).
 */
enum class CatalogFamily {
    ROOT_INDEX,
    VOD_RAILS,
    LIVE_MASTER,
    LIVE_SECTION,
    SPORT_MASTER,
    SPORT_SECTION,
    FAST247_MASTER,
    FAST247_SECTION,
    ADULT_MASTER,
    ADULT_SECTION,
    UNKNOWN
}

/** Which family a catalog URL belongs to, from the path layout of the rails CDN. */
object CatalogFamilies {
    private const val LIVE_HASH = "/v10/55/0e/84/00/e2/9b/41/d4/a7/16"

    fun familyOf(url: String): CatalogFamily {
        val path = url.substringBefore('?').lowercase()
        return when {
            path.endsWith("/aegvca.json") -> CatalogFamily.ROOT_INDEX
            path.endsWith("_prm.json") || path.contains("/v11/77/") -> CatalogFamily.VOD_RAILS
            path.endsWith("/v10/live_tv/live_tv_regions_and_categories.json") -> CatalogFamily.LIVE_MASTER
            path.contains("/v10/live_tv/") -> CatalogFamily.LIVE_SECTION
            path.endsWith("categories_sports_live.json") || path.contains("/sport-event/") -> CatalogFamily.SPORT_MASTER
            path.contains("$LIVE_HASH/") -> CatalogFamily.SPORT_SECTION
            path.endsWith("/v11/24_7/live_247_categories.json") -> CatalogFamily.FAST247_MASTER
            path.contains("/v11/24_7/") -> CatalogFamily.FAST247_SECTION
            path.endsWith("/v11/18/jsons/adult_categories.json") -> CatalogFamily.ADULT_MASTER
            path.contains("/v11/18/jsons/") -> CatalogFamily.ADULT_SECTION
            else -> CatalogFamily.UNKNOWN
        }
    }

    /** The legacy live-channel folders are never refreshed (their readers reject them). */
    fun isExcluded(url: String): Boolean {
        val lower = url.lowercase()
        return (lower.contains("/live-tv-channels/") || lower.contains("/live_tv_channels/")) &&
            !lower.contains("/v10/live_tv/")
    }
}
