package app.epg

import android.util.Log
import com.drareza.data.model.EpgListing
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/** Fetch EPG for a single stream, joining an in-flight fetch of the same URL. */
internal suspend fun fetchEpgSuspend(
    manager: JsonEpgManager,
    streamId: String,
    rawUrl: String?,
): List<EpgListing> {
    val noEpg = emptyList<EpgListing>()
    val ctx = mapOf("streamId" to streamId)

    val trimmed = rawUrl.orEmpty().trim()
    if (trimmed.isNotEmpty()) {
        val httpCount = "https?://".toRegex().findAll(trimmed).count()
        if (httpCount > 1 || trimmed.contains(".json.json")) {
            Log.w(
                "JsonEpgManager",
                "EPG corrupt epg_url for $streamId — normalizing: " +
                    trimmed.take(160),
            )
        }
    }
    val url =
        normalizeEpgUrl(trimmed)?.takeIf { it.isNotEmpty() } ?: return noEpg
    if (url != trimmed) {
        Log.w("JsonEpgManager", "EPG normalized $streamId → $url")
        // The negative-cache check below uses the normalized URL, so the entry under the raw form
        // is dropped here.
        manager.negativeCache.remove(trimmed)
    }

// Check negative cache
    val cachedTime = manager.negativeCache[url]
    // A failure recorded within the last 60 seconds returns an empty list without any network
    // call.
    if (cachedTime != null &&
        System.currentTimeMillis() - cachedTime < 60_000
    ) {
        return noEpg // Recently failed, skip retry
    }

// Check in-flight — join instead of spawning duplicate
    val existing = manager.inFlight[url]
    // Joiners share the owner's result; if that fetch throws, they get an empty list.
    if (existing != null && existing.isActive) {
        return try {
            existing.await()
        } catch (e: Exception) {
            currentCoroutineContext().ensureActive()
            noEpg
        }
    }

// Spawn new fetch
    val deferred =
        manager.scope.async {

            manager.fetchEpg(streamId, url, false)
        }
    manager.inFlight[url] = deferred

    return try {
        deferred.await()
    } catch (e: Exception) {
        currentCoroutineContext().ensureActive()
        Log.w("JsonEpgManager", "EPG fetch failed for $streamId: ${e.message}")
        noEpg
    } finally {
        // The entry is removed even on failure, so the next call starts a new fetch.
        manager.inFlight.remove(url)
    }
}

/**
 * A stored epg_url may hold a URL pasted twice ("https://a/x.jsonhttps://a/x.json") or a doubled
 * ".json.json" ending: keeps the last http(s) URL and one ".json". Null when no http(s) URL is left.
 */
internal fun normalizeEpgUrl(raw: String): String? {
    val trimmed = raw.trim()
    if (trimmed.isEmpty()) return null
    val lastStart = "https?://".toRegex(RegexOption.IGNORE_CASE).findAll(trimmed).lastOrNull()?.range?.first ?: return null
    var url = trimmed.substring(lastStart)
    while (url.contains(".json.json")) url = url.replace(".json.json", ".json")
    return url
}
