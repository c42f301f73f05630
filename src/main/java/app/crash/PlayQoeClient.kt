package app.crash

import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.URI
import java.util.concurrent.ConcurrentHashMap

/**
 * Fire-and-forget reporter for play QoE events.
 *
 * A URL containing `.../10/<key>` is rewritten to `<scheme>://<authority>/api/v1/10/<key>`,
 * the endpoint events are POSTed to.
 */
class PlayQoeClient(private val apiClient: CronetApiClient) {
    /**
     * SupervisorJob keeps one failed post from cancelling the scope and the other posts.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /** "<streamKey>:<reason>" of the "failed" events already sent (one per stream and reason). */
    val reportedFailures: MutableSet<String> = ConcurrentHashMap.newKeySet<String>()
    /** [streamKey]s whose "started" event was sent (one per stream). */
    val reportedStarts: MutableSet<String> = ConcurrentHashMap.newKeySet<String>()

    /** Fire-and-forget: formats [payload] into an HTTP POST for the QoE endpoint. */
    fun post(payload: JSONObject, url: String) {
        // URLs without a /10/<key> segment are dropped, and nothing is sent.
        val qoeUrl = normalizeUrl(url) ?: return
        scope.launch {
            try {
                val response = apiClient.post(
                    qoeUrl, payload.toString(),
                    emptyMap(), 8000L, RequestPriority.TELEMETRY,
                )
                Log.i("PlayQoE", "event=${payload.optString("event")} status=${response.statusCode} url=${qoeUrl.take(80)}")
            } catch (e: Exception) {
                Log.w("PlayQoE", "post failed: ${e.message}")
            }
        }
    }

    /** Sends a QoE [event] for the stream at [url]; a null URL or one without `/10/<key>` sends nothing. */
    fun sendEvent(event: JSONObject, url: String?) {
        post(event, url ?: return)
    }

    /** Same as [sendEvent] (the stall reporter's name). */
    fun postEvent(payload: JSONObject, url: String?) = sendEvent(payload, url)

    /** A new play session on [url] (e.g. a UF1 zap): its started/failed events may be sent again. */
    fun beginSession(url: String) = forget(url)

    /** A freshly resolved play URL starts its own QoE session. */
    fun onPlayUrlResolved(url: String) = forget(url)

    /**
     * Fetch the `generation` value for the capture at [url].
     * Returns null if [url] has no `/10/<key>` segment, the fetch fails, or no
     * non-negative generation is returned.
     */
    suspend fun fetchGeneration(url: String): Long? {
        val qoeUrl = normalizeUrl(url) ?: return null
        return try {
            // no-cache asks for the current generation, not a cached copy.
            val response = apiClient.get(qoeUrl, mapOf("Cache-Control" to "no-cache"),
                RequestPriority.TELEMETRY)
            if (!response.isSuccessful) return null
            // A missing field defaults to -1, so a missing or negative generation both yield null.
            JSONObject(response.body).optLong("generation", -1L).takeIf { it >= 0 }
        } catch (e: Exception) {
            Log.w("PlayQoE", "fetchPlaneGeneration failed: ${e.message}")
            null
        }
    }

    fun forget(url: String) {
        // The key is the normalized URL, so any input that maps to the same endpoint removes the
        // same entry.
        val key = normalizeUrl(url) ?: return
        reportedFailures.removeIf { it == key || it.startsWith("$key:") }
        reportedStarts.remove(key)
    }

    companion object {
        // Matches a /10/<key> path segment
        private val URL_PATTERN = Regex("""/(10)/([^/?#]+)/?""")

        /** The key events of one stream are deduplicated by: its QoE endpoint, null for non-/10/ URLs. */
        fun streamKey(url: String?): String? = normalizeUrl(url)

        private fun normalizeUrl(url: String?): String? {
            if (url == null) return null
            val cleaned = url.trim().ifEmpty { return null } // Early return blanks
            val match = URL_PATTERN.find(cleaned) ?: return null // Early return non-10 URLs
            val key = match.groupValues[2] // Extract 'key' from ../10/key[?query]

            // Build the base: Scheme + Authority + the QoE Plane path
            val base = try {
                // Use java.net.URI to strip path, query and fragment
                val uri = URI(cleaned)
                "${uri.scheme}://${uri.authority}"
            } catch (e: Exception) {
                // A URL that java.net.URI cannot parse yields null, even when the /10/ segment
                // matched.
                return null
            }

            // Build the link
            return "$base/api/v1/10/$key"
        }
    }
}
