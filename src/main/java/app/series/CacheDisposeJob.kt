/*
 * Only when no rail focus target is given, waits 200 ms and then calls b on the cache, discarding
 * any exception it throws.
 */
package app.series

import app.navigation2.GridFocusTarget
import app.focus.o_2
import kotlinx.coroutines.delay

class CacheDisposeJob(
    private val rail: GridFocusTarget?,
    private val cache: o_2,
) {
    suspend fun run() {
        if (rail != null) return

        delay(200)
        try {
            cache.b()
        } catch (e: Exception) {
        }
    }
}
