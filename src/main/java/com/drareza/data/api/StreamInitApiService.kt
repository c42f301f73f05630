/*
 * Fetches stream-init metadata for a movie by polling one endpoint until the server reports ready,
 * failed or an unrecognized status. getStreamInit builds the URL from remote config and passes it
 * to pollUntilReady. pollUntilReady calls fetchOnce in a loop, waiting between probing replies and
 * stopping at an attempt cap or a wall-clock limit. Any error from fetchOnce becomes a failed
 * Result that ends polling at once, with no retry. canUseJugOnly reduces the whole exchange to a
 * boolean.
 */
package com.drareza.data.api

import app.catalog.StartupTracer
import app.remoteconfig.RemoteConfigHolder
import android.os.SystemClock
import android.util.Log
import com.drareza.data.model.StreamInitResponse
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import kotlinx.coroutines.delay

/**
 * Stream Init API Service - Fetches stream metadata with async polling
 * 
 * - Handles READY/PROBING/FAILED status
 * - Polls every 3 seconds during PROBING
 * - Gives up after a maximum number of polls or a total timeout
 */
class StreamInitApiService(
    private val apiClient: CronetApiClient
) {
    companion object {
        private const val TAG = "StreamInitApi"
        
        // Polling configuration
        private const val POLL_INTERVAL_MS = 3000L // 3 seconds between polls
        /**
         * 120 attempts times 3000 ms equals the 360000 ms timeout, but each loop also spends time
         * on the request, so the elapsed-time check can fire before the count reaches 120.
         */
        private const val MAX_POLL_ATTEMPTS = 120 // 6 minutes max
        private const val POLL_TIMEOUT_MS = 360_000L // 6 minutes total timeout
        
        /**
         * A getter, so the base URL is re-read from remote config on every call instead of being
         * fixed at class load.
         */
        private val STREAM_INIT_BASE_URL: String
            get() = RemoteConfigHolder.config.contentApi.streamInit
    }

    /**
     * Fetch stream init metadata with async polling
     * 
     * @param movieId movie ID
     * @return StreamInitResponse once status=ready, or a failure with
     * StreamInitProbeFailedException, StreamInitTimeoutException or a network error
     */
    suspend fun getStreamInit(movieId: String): Result<StreamInitResponse> {
        // For example, movie "42" becomes "<base>/stream_init/movie/42".
        val endpoint = "$STREAM_INIT_BASE_URL/stream_init/movie/$movieId"
        
        Log.i(TAG, "🎬 STREAM_INIT: Fetching metadata for movie $movieId")
        
        return pollUntilReady(endpoint)
    }

    /**
     * Poll endpoint until status=ready
     */
    private suspend fun pollUntilReady(endpoint: String): Result<StreamInitResponse> {
        var attempts = 0
        val startTime = System.currentTimeMillis()
        
        while (true) {
            // Check timeout
            if (attempts >= MAX_POLL_ATTEMPTS) {
                Log.e(TAG, "❌ STREAM_INIT: Max poll attempts ($MAX_POLL_ATTEMPTS) reached")
                return Result.failure(StreamInitTimeoutException("Max poll attempts reached"))
            }
            
            val elapsed = System.currentTimeMillis() - startTime
            // The comparison is strict: exactly 360000 ms elapsed still allows one more fetch.
            if (elapsed > POLL_TIMEOUT_MS) {
                Log.e(TAG, "❌ STREAM_INIT: Timeout after ${elapsed / 1000}s")
                return Result.failure(StreamInitTimeoutException("Server probe timed out after 6 minutes"))
            }
            
            // Fetch response and process status
            fetchOnce(endpoint)
                .onSuccess { response ->
                    when {
                        response.isReady -> {
                            Log.i(TAG, "✅ STREAM_INIT: Ready! faststart=${response.faststart}, jugOnly=${response.jugOnlyPossible}, prefetch=${response.recommendedMinPrefetchBytes}B")
                            // onSuccess and onFailure are inline, so this return leaves
                            // pollUntilReady itself, and delay may suspend inside the lambda.
                            return Result.success(response)
                        }
                        
                        response.isFailed -> {
                            val reason = response.reason ?: "Unknown error"
                            Log.e(TAG, "❌ STREAM_INIT: Probe failed - $reason")
                            return Result.failure(StreamInitProbeFailedException(reason))
                        }
                        
                        response.isProbing -> {
                            // The loop continues after the delay with a fresh fetch of the same
                            // endpoint.
                            attempts++
                            delay(POLL_INTERVAL_MS)
                        }
                        
                        else -> {
                            Log.e(TAG, "❌ STREAM_INIT: Unknown status: ${response.status}")
                            return Result.failure(StreamInitProbeFailedException("Unknown status: ${response.status}"))
                        }
                    }
                }
                .onFailure { e ->
                    Log.e(TAG, "❌ STREAM_INIT: Network error - ${e.message}")
                    // Network and parse errors are returned immediately, so one failed request
                    // ends the whole poll.
                    return Result.failure(e)
                }
        }
    }

    /**
     * runCatching turns every exception thrown below, including the ApiExceptions, into a failed
     * Result.
     */
    private suspend fun fetchOnce(endpoint: String): Result<StreamInitResponse> = runCatching {
        // Timings use the elapsedRealtime clock, whose values are milliseconds.
        val startNs = SystemClock.elapsedRealtime()
        
        // No extra headers for this request
        val headers = emptyMap<String, String>()
        
        val response = apiClient.get(endpoint, headers, RequestPriority.CATALOG, false)
        val loadMs = SystemClock.elapsedRealtime() - startNs

        // A non-success status is raised here with its code, so the body is never parsed.
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }

        val parseStartNs = SystemClock.elapsedRealtime()
        val adapter = apiClient.moshi.adapter(StreamInitResponse::class.java)
        val result = adapter.fromJson(response.body)
        val parseMs = SystemClock.elapsedRealtime() - parseStartNs

        // fromJson gives null when the body is the JSON literal null, which is reported as a parse
        // failure.
        if (result == null) {
            throw ApiException(response.statusCode, "Failed to parse response")
        }
        
        // Timing is logged only after a successful parse; the size is the body's encoded byte
        // count.
        StartupTracer.logJson(
            apiClient.jsonFilenameForLog(endpoint),
            apiClient.jsonSourceForLog(endpoint),
            loadMs,
            parseMs,
            response.body.toByteArray().size,
            true
        )
        
        result
    }

    /**
     * Determine if JUG-only mode is possible from stream init
     * Returns false if stream init did not succeed
     */
    suspend fun canUseJugOnly(movieId: String): Boolean {
        // Any failure, including a timeout or a failed probe, yields false, and the call may
        // suspend for the full polling time.
        val response = getStreamInit(movieId).getOrNull()
        return response?.canUseJugOnly == true
    }
}
