/*
 * Reloads Continue Watching and the watch history on each progress change, with a guard against
 * bursts. Timestamps kept in the view model's stateTracker form a sliding 5-second window. More
 * than 10 entries set lastSyncMillis 30 seconds ahead, and calls return early until then.
 */
package app.home

import android.util.Log
import app.catalog.StartupTracer

internal class ProgressChangedCollector(
    private val vm: HomeViewModel,
) {
    companion object {
        private const val WINDOW_MS = 5_000L
        private const val STORM_THRESHOLD = 10
        private const val COOLDOWN_MS = 30_000L
    }

    fun collect() {
        // Before lastSyncMillis the call is dropped without storing a timestamp or reloading.
        if (System.currentTimeMillis() < vm.lastSyncMillis) return

        val now = System.currentTimeMillis()
        val window = vm.stateTracker
        window.addLast(now)
        // This removes timestamps older than WINDOW_MS. For calls at 0, 1000 and 6000 ms, only
        // 1000 and 6000 stay.
        while (window.isNotEmpty() && now - window.first() > WINDOW_MS) {
            window.removeFirst()
        }
        // The eleventh call inside the window sets this off. The window is cleared, and this call
        // still reloads below.
        if (window.size > STORM_THRESHOLD) {
            vm.lastSyncMillis = now + COOLDOWN_MS
            val storm_size = window.size
            window.clear()
            Log.w(
                "HomeViewModel",
                "Refresh storm detected: ${storm_size} CW refreshes in ${WINDOW_MS}ms — " +
                    "pausing refresh for ${COOLDOWN_MS}ms (progressChanged emitter runaway)",
            )
            // Reported only once per view model.
            if (!vm.loadingFlag) {
                vm.loadingFlag = true
                vm.streamErrorReporter.report(
                    "refresh_storm",
                    "Continue Watching refresh storm: $storm_size refreshes in ${WINDOW_MS}ms (progressChanged emitter runaway)",
                    extras = mapOf(
                        "refreshes_in_window" to storm_size,
                        "window_ms" to WINDOW_MS,
                        "cooldown_ms" to COOLDOWN_MS,
                    ),
                )
            }
        }
        val traceStart = StartupTracer.begin("HomeViewModel.collect.progressChanged")
        try {
            // The trace span wraps both reloads, and finally closes it even if a reload throws.
            vm.reloadContinueWatching()
            vm.reloadWatchHistory()
        } finally {
            StartupTracer.end(traceStart, "HomeViewModel.collect.progressChanged")
        }
    }
}
