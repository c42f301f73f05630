package app.ralravik

import android.content.Context
import dagger.hilt.android.EntryPointAccessors
import com.drareza.DrareZaApp.AppEntryPoint
import com.drareza.data.repository.ActivityTracker
import kotlinx.coroutines.delay

/**
 * Auto-refresh every 10 minutes for at most 48 hours.
 * Skips the refresh while playback is active.
 *
 * On entry:
 *   1. Fires a forced refresh.
 *   2. Prefetches the "live_sport" section.
 *
 * The deadline is wall-clock based (System.currentTimeMillis).
 */
suspend fun SportRefreshLoop(viewModel: RalraVikViewModel, context: Context) {
    // Runs before the tracker lookup, so this first forced refresh is never skipped for playback.
    viewModel.refresh(true)

    // ActivityTracker guards the auto-refresh during playback.
    val tracker: ActivityTracker? = try {
        EntryPointAccessors.fromApplication(context.applicationContext, AppEntryPoint::class.java).activityTracker()
    } catch (e: Exception) {
        android.util.Log.w("RalraVikScreen", "ActivityTracker unavailable for sport refresh guard", e)
        // With no tracker, the playback guard is off and every auto-refresh runs.
        null
    }

    // Prefetch the live sport section in the background.
    try {
        val entryPoint = EntryPointAccessors.fromApplication(context.applicationContext, AppEntryPoint::class.java)
        val prefetcher = entryPoint.liveSectionPrefetcher()
        prefetcher.prefetchOnTabEnter("live_sport")
    } catch (e: Exception) {
        // A prefetch failure is only logged; the refresh loop still starts.
        android.util.Log.w("RalraVikScreen", "Section prefetch failed", e)
    }

    // 48 h = 172,800,000 ms.
    val maxDurationMs = 48L * 60 * 60 * 1000
    val startTime = System.currentTimeMillis()

    // Delay first auto-refresh by 10 min.
    // Use elapsed-time check so we don't sleep past the deadline.
    if (System.currentTimeMillis() - startTime >= maxDurationMs) return
    delay(10 * 60 * 1000L)

    // Wall-clock based, so changing the device clock shortens or stretches the window.
    while (System.currentTimeMillis() - startTime < maxDurationMs) {
        if (tracker?.isPlaybackActive() == true) {
            android.util.Log.d("RalraVikScreen", "10-min auto-refresh skipped: playback active")
        } else {
            viewModel.refresh(forceRefresh = false)
        }
        // Re-check deadline before next sleep to prevent exceeding 48 hours.
        if (System.currentTimeMillis() - startTime >= maxDurationMs) break
        delay(10 * 60 * 1000L)
    }
}
