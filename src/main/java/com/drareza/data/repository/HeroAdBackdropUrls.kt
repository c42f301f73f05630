package com.drareza.data.repository

import android.content.res.Resources

/**
 * Canonical hero ad **card** backdrop URLs (no API).
 *
 * Pattern: `{CDN_BASE}/{screen}/{bucket}/{ad_id}_hero_{screen}_{bucket}.webp`
 * — two density buckets per screen (xhdpi, tvdpi).
 */
object HeroAdBackdropUrls {

    private const val CDN_BASE =
        "https://cdn.example/wp-content/cms-images/promotions/hero_ads"

    private const val AD_ID = "1"

    /** Density bucket: xhdpi at density 2.0 and above, tvdpi below. */
    private fun getDensityBucket(): String {
        val densityRatio = Resources.getSystem().displayMetrics.density
        // Uses system display metrics, not an activity's. For example, density 1.5 gives "tvdpi",
        // while 2.0 or 3.0 gives "xhdpi".
        return if (densityRatio >= 2.0f) "xhdpi" else "tvdpi"
    }

    /** Resolve [screen] to a known slot; default to home. */
    private fun screenKey(screen: String): String = when (screen) {
        "streams247", "livetv", "movies", "series", "home", "my_tv" -> screen
        else -> "home"
    }

    /**
     * Unknown screens map to home, so every result is one of the URLs that allForPurge lists.
     */
    fun forScreen(screen: String): String {
        val key = screenKey(screen)
        val bucket = getDensityBucket()
        val fileName = fileFor(key, bucket)
        return "$CDN_BASE/$key/$bucket/$fileName"
    }

    /**
     * Every URL for all screens and both density buckets. Used by
     * [HeroAdRepository.purgeOnColdStart] to evict memory and disk cache entries.
     */
    fun allForPurge(): List<String> = buildList {
        // Must list the same screens that screenKey accepts, or the purge would miss cached files
        // for the missing screen.
        val screens = listOf("home", "my_tv", "movies", "series", "streams247", "livetv")
        val densityBuckets = listOf("xhdpi", "tvdpi")
        for (s in screens) {
            for (b in densityBuckets) {
                val name = fileFor(s, b)
                add("$CDN_BASE/$s/$b/$name")
            }
        }
    }

    /**
     * For example, key "movies" with bucket "tvdpi" gives "1_hero_movies_tvdpi.webp".
     */
    private fun fileFor(screenKey: String, bucket: String): String =
        if (screenKey == "livetv") "${AD_ID}_hero_livetv_$bucket.webp"
        else "${AD_ID}_hero_${screenKey}_$bucket.webp"
}
