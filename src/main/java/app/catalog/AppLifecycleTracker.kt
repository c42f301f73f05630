package app.catalog

import android.os.SystemClock

/**
 * App-wide singleton (ServiceProvider id 53). Its only caller is PlayerActivity, which resets it with the
 * browse caches when playback opens; what else it tracked has no caller left, so it keeps only the reset time.
 */
class AppLifecycleTracker {
    @Volatile
    var lastResetElapsedMs: Long = 0L
        private set

    fun reset() {
        lastResetElapsedMs = SystemClock.elapsedRealtime()
    }
}
