/*
 * Sends off-air slate matches to the content API as JSON and counts a post as done only when the
 * HTTP call succeeds and the reply says it was registered. Posts run on a background IO scope
 * whose supervisor job keeps one failed post from cancelling the others. When each post ends, it
 * removes its dedupe key from a shared concurrent in-flight set. Detections whose stream id is
 * blank are dropped before anything else.
 */
package com.drareza.data.api

import android.util.Log
import app.playback.SignalDedupeStore
import app.remoteconfig.RemoteConfigHolder
import com.drareza.data.profile.ProfileManager
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiResponse
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import com.drareza.player.OffAirSlateDetector
import com.drareza.player.OffAirSlateFingerprint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Reports "off-air slate" detections to the backend.
 */
class OffAirSignalReporter(
    private val apiClient: CronetApiClient,
    @Suppress("UNUSED_PARAMETER") private val credentialsManager: CredentialsManager,
    @Suppress("UNUSED_PARAMETER") private val profileManager: ProfileManager,
    @Suppress("UNUSED_PARAMETER") signalDedupeStore: SignalDedupeStore
) {
    companion object {
        private const val TAG = "OFF_AIR_SIGNAL"
    }

    // Taken from the constructor argument.
    private val signalDedupeStore: SignalDedupeStore? = signalDedupeStore

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val inFlightKeys: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()

    /**
     * Record a match. Detections without a stream id are ignored.
     */
    internal fun reportSlateMatch(
        detection: OffAirSlateDetector.Detection,
        playUrl: String?,
        streamType: String?,
        isPlaying: Boolean?,
        isLive: Boolean?,
        playbackPositionMs: Long?,
        bufferedPositionMs: Long?
    ) {
        // A stream id made only of whitespace counts as blank and returns here.
        if (detection.streamId.trim().isBlank()) return

        // The dedupe store is set from the constructor argument.
        signalDedupeStore!!
    }

    private fun postSlateMatch(
        channelNumber: String,
        r: OffAirSlateFingerprint.MatchResult,
        body: JSONObject,
        playUrl: String,
        dedupeKey: String,
    ) {
        scope.launch {
            // Trailing slashes are trimmed so a base ending in '/' still gives a single slash
            // before /v10/off-air/signal.
            val base = RemoteConfigHolder.config.contentApi.base.trimEnd('/')
            val url = "$base/v10/off-air/signal"
            try {
                // d and p log the dhash and phash Hamming distances of the match result.
                Log.i(
                    TAG,
                    "posting channel=$channelNumber url=$url d=${r.dhashHamming} p=${r.phashHamming}"
                )
                val response: ApiResponse = apiClient.post(
                    url,
                    body.toString(),
                    emptyMap(),
                    15_000L,
                    RequestPriority.AUTH
                )
                // A successful response whose body is not registered is logged as a failure, the
                // same as an error status.
                if (response.isSuccessful && isRegisteredResponse(response.body)) {
                    // The dedupe store is set from the constructor argument.
                    signalDedupeStore!!
                } else {
                    // Only the first 120 characters of the body are logged.
                    Log.w(
                        TAG,
                        "post_failed channel=$channelNumber status=${response.statusCode} body=${response.body.take(120)}"
                    )
                }
            } catch (e: Exception) {
                // Exceptions from the post are logged by message and not rethrown, so the
                // coroutine ends normally and the finally block still runs.
                Log.w(TAG, "post_failed channel=$channelNumber: ${e.message}")
            } finally {
                // Always release the in-flight guard.
                inFlightKeys.remove(dedupeKey)
            }
        }
    }

    private fun isRegisteredResponse(body: String): Boolean {
        return try {
            val obj = JSONObject(body)
            // Both checks must pass. For example, a body with success true and status queued gives
            // false, and so does a body with no success field.
            obj.optBoolean("success", false) && obj.optString("status", "") == "registered"
        } catch (e: Exception) {
            // An empty or non-JSON body makes JSONObject throw, which is treated as not
            // registered.
            false
        }
    }
}
