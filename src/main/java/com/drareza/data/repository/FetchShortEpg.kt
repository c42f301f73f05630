package com.drareza.data.repository

import android.util.Log
import com.drareza.data.model.EpgListing as EpgProgramEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches short EPG for a channel. Uses epgUrl if it is not blank; otherwise resolves epgUrl
 * from the cached channel list.
 */
suspend fun ContentRepository.getShortEpg(epgUrl: String?, streamId: String): Result<List<EpgProgramEntry>> {
    return withContext(Dispatchers.IO) {
        // A blank epgUrl counts as absent; if no cached channel matches, url is null and still
        // passed on.
        val url = epgUrl?.takeIf { !it.isBlank() }
            ?: getCachedLiveChannels().find { it.streamId == streamId }?.epgUrl?.takeIf { !it.isBlank() }
        // Errors come back inside the Result; only successes are logged.
        runCatching { jsonEpgManager.fetchShortEpg(streamId, url) }.also { result ->
            if (result.isSuccess) {
                Log.i("ContentRepository", "EPG (JSON): $streamId — ${result.getOrNull()?.size ?: 0} programs")
            }
        }
    }
}
