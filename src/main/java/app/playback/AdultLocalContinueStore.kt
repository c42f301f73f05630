/*
 * Keeps adult continue-watching entries in a Room table, with an in-memory list held in a
 * StateFlow. A single-thread executor does all the database work. At construction it first
 * migrates a legacy JSON list from SharedPreferences, then loads the rows and releases a latch
 * that getItems waits on. removeItem and upsertItem change the list under a lock at once and queue
 * the matching Room write on the same executor. Because that executor runs jobs in order, those
 * writes run after the initial load and in the order they were called.
 */
package app.playback

import android.content.Context
import android.util.Log
import app.cache.room.AdultContinueEntity
import dao.AdultContinueDao
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Device-local adult continue-watching (Room `adult_continue`).
 */
class AdultLocalContinueStore(
    private val context: Context,
    private val repository: AdultContinueDao,
) {
    private val lock = Any()
    private val executor: ExecutorService =
        Executors.newSingleThreadExecutor(AdultContinueThreadFactory())
    /**
     * Counted down once, after the initial migrate-and-load job finishes.
     */
    private val loadedLatch = CountDownLatch(1)
    private val rows = MutableStateFlow<List<ContinueWatchingEntry>>(emptyList())

    init {
        executor.execute {
            migrateLegacyPrefs()
            loadRows()
            loadedLatch.countDown()
        }
    }

    /** Blocks until initial load from Room/prefs has completed (bounded wait). */
    fun awaitLoaded() {
        // The wait returns after 3 seconds even if loading has not finished, and getItems may then
        // return the still-empty list. An interrupt restores the thread's interrupted flag.
        if (loadedLatch.count == 0L) return
        try {
            loadedLatch.await(3, TimeUnit.SECONDS)
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    fun getItems(): List<ContinueWatchingEntry> {
        awaitLoaded()
        return synchronized(lock) { rows.value }
    }


    fun migrateLegacyPrefs() {
        val existing = repository.adultContinueCount()
        // Migration runs only while the table is empty, so once any row exists the legacy list is
        // never read again.
        if (existing > 0) return
        val prefs =
            context.getSharedPreferences("adult_local_continue_v1", Context.MODE_PRIVATE)
        val raw = prefs.getString("items", null) ?: return
        try {
            val arr = JSONArray(raw)
            var migrated = 0
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i) ?: continue
                val id = obj.optString("id").trim()
                // Entries without an id are skipped. A blank name falls back to the id, and a
                // missing updatedAtMs becomes the current time.
                if (id.isEmpty()) continue
                val name =
                    obj.optString("name").ifBlank { id }
                val imageUrl =
                    obj.optString("imageUrl").takeIf { it.isNotBlank() }
                val positionMs = obj.optLong("positionMs", 0L).coerceAtLeast(0L)
                val durationMs = obj.optLong("durationMs", 0L).coerceAtLeast(0L)
                val updatedAtMs = obj.optLong("updatedAtMs", System.currentTimeMillis())
                repository.adultContinueUpsert(
                    AdultContinueEntity(
                        id = id,
                        name = name,
                        imageUrl = imageUrl,
                        positionMs = positionMs,
                        durationMs = durationMs,
                        updatedAtMs = updatedAtMs,
                    ),
                )
                migrated++
            }
            // A LocalWatchCursorStore.normalizeLegacyBlobRows(repository) step ran here; its class is not in
            // the tree and nothing says what it changed, so the migrated rows are kept as read.
            // The key is removed only after every upsert succeeds, so a parse failure keeps it for
            // the next start.
            prefs.edit().remove("items").apply()
            Log.i("AdultLocalContinue", "migrated $migrated prefs rows → adult_continue")
        } catch (e: Exception) {
            Log.w("AdultLocalContinue", "prefs migrate failed: ${e.message}")
        }
    }

    fun loadRows() {
        val items =
            repository.adultContinueListAll().map {
                ContinueWatchingEntry(
                    id = it.id,
                    name = it.name,
                    imageUrl = it.imageUrl,
                    positionMs = it.positionMs,
                    durationMs = it.durationMs,
                    updatedAtMs = it.updatedAtMs,
                )
            }
        // The list is replaced wholesale, in the order the DAO returns the rows.
        synchronized(lock) {
            rows.value = items
        }
        Log.i("AdultLocalContinue", "loaded ${items.size} adult_continue rows")
    }

    fun removeItem(id: String) {
        synchronized(lock) {
            val cur = rows.value
            // Ids match ignoring case. If nothing matches, the list is unchanged and no delete is
            // queued.
            val next = cur.filterNot { it.id.equals(id, ignoreCase = true) }
            if (next.size == cur.size) return
            rows.value = next
        }
        executor.execute { repository.adultContinueDelete(id) }
    }

    /**
     * Records [entry] newest first; the Room upsert runs on the executor (GenericDispatchTask's
     * "persist" kind), then the table is trimmed to the 150 rows the list reads.
     */
    fun upsertItem(entry: ContinueWatchingEntry) {
        synchronized(lock) {
            // Any entry with the same id, ignoring case, is replaced, and the new one goes first.
            // For example, [B, A] with an upsert of A' becomes [A', B]. The in-memory list is not
            // capped here.
            rows.value = listOf(entry) + rows.value.filterNot { it.id.equals(entry.id, ignoreCase = true) }
        }
        executor.execute {
            try {
                repository.adultContinueUpsert(
                    AdultContinueEntity(entry.id, entry.name, entry.imageUrl, entry.positionMs, entry.durationMs, entry.updatedAtMs),
                )
                // With 153 rows, over is 3, so the three oldest rows are deleted. A failure is
                // logged, and the in-memory list keeps the entry.
                val over = repository.adultContinueCount() - 150
                if (over > 0) repository.adultContinueDeleteOldest(over)
            } catch (e: Exception) {
                Log.w("AdultLocalContinue", "persist failed: ${e.message}")
            }
        }
    }
}
