/*
 * Asks the repository for live-section catalogs off the main thread and only logs the outcome,
 * discarding the fetched data. Both entry points launch into one shared scope. prefetchAppOpen
 * always fetches the Live TV catalog. prefetchOnTabEnter first checks a legacy-device preference,
 * then fetches the catalog for one known route.
 */
package prefetch

import android.content.Context
import android.os.Build
import android.util.Log
import com.drareza.data.model.CategorySection as LiveTvRegion
import com.drareza.data.repository.ContentRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Background prefetcher for the live content sections:
 * Live TV, Live Sport and 24/7 streams.
 */
class LiveSectionPrefetcher(
    private val contentRepository: ContentRepository,
    private val appContext: Context,
) {
    /**
     * With SupervisorJob, a failing prefetch does not cancel the others launched here. Launches
     * start on Default, and each fetch switches to IO.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun prefetchAppOpen() {
        scope.launch {
            prefetchLiveTvMaster(trigger = "app_open")
        }
    }

    /**
     * Logs the outcome with the trigger label and returns the repository's Result unchanged, so a
     * suspending caller can also use the catalog.
     */
    suspend fun prefetchLiveTvMaster(trigger: String): Result<List<LiveTvRegion>> {
        return withContext(Dispatchers.IO) {
            contentRepository.getLiveTvCatalog()
                .onSuccess { catalog ->
                    Log.i(TAG, "Live TV master prefetch complete: ${catalog.size} regions ($trigger)")
                }
                .onFailure { err ->
                    Log.w(TAG, "Live TV master prefetch failed ($trigger)", err)
                }
        }
    }

    fun prefetchOnTabEnter(route: String) {
        // Skipped on API 25 and below while the legacy slow-mode preference is enabled (default on).
        val prefs = appContext.getSharedPreferences("drareza_prefs", Context.MODE_PRIVATE)
        // On SDK 25 with the preference unset, both sides are true and the method returns. On SDK
        // 26 or higher the first test is false, so the preference is never read.
        val legacySlowMode = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 &&
            prefs.getBoolean("legacy_slow_mode_enabled", true)
        if (legacySlowMode) {
            Log.i(TAG, "Skipping tab-enter catalog prefetch (Android 7 slow mode)")
            return
        }
        scope.launch {
            withContext(Dispatchers.IO) {
                // A route other than the three listed fetches nothing but still reaches the debug
                // log below.
                when (route) {
                    "livetv" -> {
                        contentRepository.getLiveTvCatalog()
                            .onFailure { Log.w(TAG, "Prefetch v10 live tv catalog failed", it) }
                    }
                    "live_sport" -> {
                        contentRepository.getSportCategoryMapping()
                            .onFailure { Log.w(TAG, "Prefetch sport category mapping failed", it) }
                    }
                    "streams_247" -> {
                        contentRepository.get247Catalog()
                            .onFailure { Log.w(TAG, "Prefetch 247 catalog failed", it) }
                    }
                }
                // Runs after the when whether the fetch succeeded or failed, so it records an
                // attempt, not a success.
                Log.d(TAG, "Prefetched v10 catalog for route=$route")
            }
        }
    }

    companion object {
        private const val TAG = "LiveSectionPrefetcher"
    }
}
