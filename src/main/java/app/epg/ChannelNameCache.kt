/*
 * Keeps display names for live channels in memory, keyed per profile as "accountNumber|shortId",
 * and writes each new name through to the Room DAO on a background IO coroutine. saveName and
 * saveChannelNames fill the map, and resolveName reads it; when no name is cached, resolveName
 * falls back to the caller's name or the bare ID.
 */
package app.epg

import app.cache.room.LiveChannelNameEntity
import com.drareza.data.model.LiveChannel
import com.drareza.data.profile.ProfileManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import dao.LiveChannelNamesDao
import java.util.concurrent.ConcurrentHashMap

class ChannelNameCache(
    private val profileManager: dagger.Lazy<ProfileManager>,
    private val store: LiveChannelNamesDao,
) {
    private val names = ConcurrentHashMap<String, String>()

    /** The in-memory names (the upgrade wipe and memory trims clear it). */
    val cache: ConcurrentHashMap<String, String> get() = names
    /**
     * The scope has its own Job, so upserts launched here keep running after the call that queued
     * them returns.
     */
    private val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.IO)

    fun resolveName(shortId: String, fallback: String): String {
        val id = shortId.trim()
        if (id.isEmpty()) return fallback
        val currentAccountNumber = profileManager.get().getCurrentProfileAccountNumber()
        // Without a current profile the map is skipped, and only the fallback rules below apply.
        val cached = if (currentAccountNumber != null) names["$currentAccountNumber|$id"] else null
        if (cached != null) return cached
        val actualName = fallback.trim()
        // A fallback equal to the ID counts as no name. For example, " 42 " with fallback "42"
        // reaches the last line and yields "42", while fallback " News " yields "News".
        if (actualName.isNotEmpty() && !actualName.equals(id, ignoreCase = true)) return actualName
        return id
    }

    fun saveName(shortId: String, name: String) {
        val id = shortId.trim()
        val actualName = name.trim()
        // Blank names and names that only repeat the ID are not stored, so they cannot shadow a
        // real name saved later.
        if (id.isEmpty() || actualName.isEmpty() || actualName.equals(id, ignoreCase = true)) return
        val accountNumber = profileManager.get().getCurrentProfileAccountNumber() ?: return
        val key = "$accountNumber|$id"
        // An unchanged name returns before launching, which avoids a redundant database write.
        if (names[key] == actualName) return

        // Memory is updated before the asynchronous upsert, so resolveName sees the name even
        // while the write is pending or if it fails.
        names[key] = actualName
        scope.launch {
            store.upsert(
                LiveChannelNameEntity(
                    profileId   = accountNumber,
                    shortId     = id,
                    displayName = actualName,
                    updatedAt   = System.currentTimeMillis(),
                ),
            )
        }
    }

    fun saveChannelNames(channels: List<LiveChannel>) {
        channels.forEach { ch -> saveName(ch.streamId, ch.name) }
    }
}
