package app.browse

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

class CacheWarmupJob(private val cache: FocusRequester, private val handleSource: () -> Unit, private val stopFlag: MutableState<Boolean>) {
    /**
     * Tries up to three times, one frame and 32 ms apart, to focus [cache];
     * as soon as [stopFlag] is set, runs [handleSource] and stops.
     */
    suspend fun run() {
        // Looks up the focus target, callback and flag once so every attempt uses the same ones.
        val currentCache = cache; val handle = handleSource; val stopSignal = stopFlag
        for (i in 0 until 3) {
            // Waiting a frame gives the focus target a chance to be attached before focus is
            // requested.
            withFrameNanos { }
            delay(32L)
            try {
                currentCache.requestFocus()
            } catch (e: Exception) {
                // ignored; the next pass tries again
            }
            // If the flag is never set within three attempts, the callback never runs.
            if (stopSignal.value) {
                handle()
                return
            }
        }
    }
}
