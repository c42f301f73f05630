/*
 * Waits 60 ms, then calls b on the cache, discarding any exception it throws.
 */
package app.series

import app.focus.o_2
import kotlinx.coroutines.delay

class CacheReleaseJob(private val cache: o_2) {
    suspend fun run() {
        delay(60)
        try {
            cache.b()
        } catch (e: Exception) {
        }
    }
}
