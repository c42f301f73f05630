/*
 * Keeps fault suppress entries as string keys mapped to epoch-millisecond expiry times, both in
 * memory and in a DAO-backed table. On creation it launches a full clear of both on the IO
 * dispatcher and a periodic prune loop.
 */
package app.playback

import dao.StreamErrorAckDao
import dao.StreamFaultSuppressDao
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class StreamFaultSuppressStore(
    internal val dao: StreamFaultSuppressDao,
    reportDao: StreamErrorAckDao,
    scope: CoroutineScope
) {

        companion object {

            private val DATE_PATTERNS = listOf(
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                "yyyy-MM-dd'T'HH:mm:ssX",
                "yyyy-MM-dd'T'HH:mm:ss"
            )
        }

        val suppressMap: ConcurrentHashMap<String, Long> = ConcurrentHashMap()

    init {
        scope.launch(Dispatchers.IO) { FunctionRefAdapter(this@StreamFaultSuppressStore).invoke() }
        scope.launch(Dispatchers.IO) { LazyHolder(this@StreamFaultSuppressStore).invoke() }
    }

    suspend fun pruneExpired() {
        val now = System.currentTimeMillis()
        dao.deleteExpired(now)
        // Uses the same now as the DAO delete, and removes an entry whose expiry equals now.
        suppressMap.entries.removeIf { it.value <= now }
    }
}
