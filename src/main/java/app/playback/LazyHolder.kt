/*
 * Prunes expired suppress entries after a two-minute delay, then every thirty minutes until
 * cancelled.
 */
package app.playback

import kotlinx.coroutines.delay

internal class LazyHolder(
    private val store: StreamFaultSuppressStore
) {

    suspend fun invoke() {
        delay(120000)
        store.pruneExpired()
        while (true) {
            delay(30 * 60 * 1000)
            store.pruneExpired()
        }
    }
}
