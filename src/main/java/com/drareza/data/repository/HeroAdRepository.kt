package com.drareza.data.repository

import android.content.Context
import android.util.Log
import com.drareza.data.model.HeroAd
import com.drareza.data.model.HeroAdResponse
import app.image.CronetImageLoader as ImageLoader
import java.io.File

/**
 * Hero ad rail URLs are built locally by [HeroAdBackdropUrls]; no API calls.
 */
class HeroAdRepository {

    companion object {
        private const val TAG = "HeroAdRepository"
    }

    /** No-op; there is no in-memory cache. */
    fun clearCache() {}

    /** No-op; there is no per-screen cache. */
    fun clearScreen(screen: String) {}

    /** One synthetic [HeroAd] carrying the canonical card backdrop URL. */
    suspend fun getAdsForScreen(screen: String): HeroAdResponse {
        // Nothing is fetched or awaited; this only wraps the locally built URL in one ad.
        val url = HeroAdBackdropUrls.forScreen(screen)
        return HeroAdResponse(
            listOf(
                HeroAd(
                    id = 1,
                    title = "",
                    backdropUrl = url,
                    actionType = "none",
                ),
            ),
        )
    }

    /**
     * Evicts every hero backdrop URL from the image loader's memory and disk caches.
     */
    fun purgeOnColdStart(
        imageLoader: ImageLoader,
        context: Context,
    ) {
        val urls = HeroAdBackdropUrls.allForPurge()
        for (url in urls) {
            if (url.isBlank()) continue
            // The MD5 hex of the URL serves as both the memory-cache key and the disk file name.
            val key = ImageLoader.md5Hex(url)
            imageLoader.getMemoryCache().remove(key)
            // A failed delete is ignored, so one file cannot stop the rest of the purge.
            runCatching {
                File(imageLoader.getCacheDir(), key).delete()
            }
        }
        // The count is the number of URLs tried, not the number of entries actually removed.
        Log.i(TAG, "Cold-start purge: evicted ${urls.size} hero backdrop paths")
    }
}
