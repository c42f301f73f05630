/*
 * Empties the in-memory suppress map, deletes every suppress row through the DAO, then logs it.
 */
package app.playback

import android.util.Log

internal class FunctionRefAdapter(
    private val store: StreamFaultSuppressStore
) {

    suspend fun invoke() {
        store.suppressMap.clear()
        store.dao.deleteAll()
        Log.i("StreamFaultSuppress", "Content fault catalog hide disabled; cleared SQLite suppress list")
    }
}
