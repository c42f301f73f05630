/*
 * Sends one low-priority GET for now/next data and parses the body when the status is 2xx and the
 * body is not blank. Any other status, a non-http URL or a thrown exception gives null.
 */
package app.epg

import android.util.Log
import com.drareza.network.RequestPriority

class NowNextFetchTask(
    private val channelId: String,
    private val fetcher: EpgNowNextFetcher,
) {
    suspend fun fetch(): NowNext? {
        val url = sanitizeUrl(channelId) ?: return null
        // Appends a millisecond timestamp as a cache-busting parameter. For example, "a/b" becomes
        // "a/b?_=<millis>", while a URL that already contains ? gets "&_=<millis>" instead.
        val secureUrl = if (url.contains('?')) "$url&_=${System.currentTimeMillis()}" else "$url?_=${System.currentTimeMillis()}"
        try {
            val response = fetcher.apiClient.get(secureUrl, EpgNowNextFetcher.headers, RequestPriority.LOW)
            if (response.statusCode in 200..299 && !response.body.isBlank()) {
                return EpgNowNextFetcher.parseNowNext(response.body)
            }
            return null
        } catch (e: Exception) {
            Log.w("EpgNowNextFetcher", "nn fetch failed $secureUrl: ${e.message}")
            return null
        }
    }

    /** The trimmed URL when it is an http(s) URL, else null (nothing is fetched). */
    private fun sanitizeUrl(raw: String?): String? {
        // Null or whitespace-only input becomes empty and is rejected. The scheme check ignores
        // case.
        val url = raw?.trim().orEmpty()
        if (url.isEmpty()) return null
        return url.takeIf { it.startsWith("http://", ignoreCase = true) || it.startsWith("https://", ignoreCase = true) }
    }
}
