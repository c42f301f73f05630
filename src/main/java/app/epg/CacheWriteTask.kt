/*
 * Runs one fetchEpg call on JsonEpgManager for the stored key and value, with forceRefresh off.
 */
package app.epg

class CacheWriteTask(
    private val repository: JsonEpgManager,
    private val key: String,
    private val value: String,
) {
    suspend fun write() = repository.fetchEpg(key, value, forceRefresh = false)
}
