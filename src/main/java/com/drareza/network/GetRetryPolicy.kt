/*
 * Holds the retry rules for requests: which statuses to retry, how long to wait, and a per-host
 * circuit breaker. Callers report outcomes with recordFailure and recordSuccess and check
 * isCircuitOpen first. Per-host state lives in a concurrent map, each HostState changes only while
 * locked on itself, and the exempt host never gets state.
 */
package com.drareza.network

import android.util.Log
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

object GetRetryPolicy {
    private const val TAG = "GetRetryPolicy"

    private const val MAX_ATTEMPTS = 3
    private const val BREAKER_FAILURE_THRESHOLD = 10
    private const val BREAKER_WINDOW_MS = 60_000L
    private const val BREAKER_OPEN_MS = 60_000L
    private const val SEARCH_HOST = "service.example"

    private val BACKOFF_MS = longArrayOf(500, 2_000, 8_000)
    private val hostStates = ConcurrentHashMap<String, HostState>()

    fun isRetryableStatus(statusCode: Int): Boolean =
        statusCode == -1 || statusCode == 502 || statusCode == 503 || statusCode == 504

    fun isAbsentResourceStatus(statusCode: Int): Boolean = statusCode == 404 || statusCode == 410

    /**
     * 404 and 410 mean the resource is absent rather than the host failing, so they stay out of
     * the breaker count.
     */
    fun countsTowardCircuitBreaker(statusCode: Int): Boolean =
        !isAbsentResourceStatus(statusCode)

    fun isCircuitBreakerExemptHost(host: String?): Boolean = host.equals(SEARCH_HOST, ignoreCase = true)

    fun isCircuitBreakerExemptUrl(url: String): Boolean = runCatching {
        isCircuitBreakerExemptHost(URI(url).host)
    }.getOrDefault(false)

    val maxAttempts: Int
        get() = MAX_ATTEMPTS

    /**
     * Index 1 gives 2000 ms plus 0 to 500 ms of jitter; any index outside 0..2 uses 8000 ms plus
     * up to 2000 ms.
     */
    fun backoffDelayMs(attemptIndex: Int): Long {
        val base = BACKOFF_MS.getOrElse(attemptIndex) { BACKOFF_MS.last() }
        // Random jitter of up to a quarter of the base delay
        val jitter = Random.nextLong(0, base / 4 + 1)
        return base + jitter
    }

    fun isCircuitOpen(host: String): Boolean {
        if (isCircuitBreakerExemptHost(host)) return false
        val state = hostStates[host] ?: return false
        synchronized(state) {
            val now = System.currentTimeMillis()
            if (state.openUntilMs > now) {
                Log.w(TAG, "Circuit OPEN for $host until ${state.openUntilMs - now}ms")
                return true
            }
            // After the open period ends, the failure history is cleared so the host starts a
            // fresh window instead of reopening on old failures.
            if (state.openUntilMs != 0L && state.openUntilMs <= now) {
                state.openUntilMs = 0L
                state.failureTimestamps.clear()
            }
            return false
        }
    }

    fun recordFailure(host: String?) {
        if (host.isNullOrBlank() || isCircuitBreakerExemptHost(host)) return
        val now = System.currentTimeMillis()
        val state = hostStates.getOrPut(host) { HostState() }
        synchronized(state) {
            state.failureTimestamps.add(now)
            // Failures older than sixty seconds are dropped, so ten within a minute open the
            // circuit for a minute; each further failure while open pushes the end out again.
            state.failureTimestamps.removeAll { now - it > BREAKER_WINDOW_MS }
            if (state.failureTimestamps.size >= BREAKER_FAILURE_THRESHOLD) {
                state.openUntilMs = now + BREAKER_OPEN_MS
                Log.e(TAG, "Circuit OPEN for $host (${state.failureTimestamps.size} failures in ${BREAKER_WINDOW_MS}ms)")
            }
        }
    }

    fun recordSuccess(host: String?) {
        if (host.isNullOrBlank() || isCircuitBreakerExemptHost(host)) return
        // Any success drops the whole state, resetting both the failure count and an open circuit.
        hostStates.remove(host)
    }

    data class HostState(
        var failureTimestamps: MutableList<Long> = mutableListOf(),
        var openUntilMs: Long = 0L,
    )
}
