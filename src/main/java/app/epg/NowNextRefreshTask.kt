/*
 * Starts the JSON cache store refresh only once per repository, guarded by the repository's
 * started flag.
 */
package app.epg

class NowNextRefreshTask(
    private val repository: JsonEpgManager,
) {
    suspend fun refresh() {
        if (!repository.started.compareAndSet(false, true)) return
        repository.jsonCacheStore.refresh()
    }
}
