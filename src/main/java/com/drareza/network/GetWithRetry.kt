/*
 * Runs a GET through the client, either with DNS failover or as a direct request, and retries
 * retryable statuses after a backoff delay, up to the policy's attempt limit. A successful
 * response records success for the host and may be stored in the JSON cache. Failures feed the
 * host's circuit breaker, and exceptions that are not retried are rethrown.
 */
package com.drareza.network

import android.util.Log
import kotlinx.coroutines.delay

internal suspend fun getWithRetry(
    dnsFailover: Boolean,
    client: CronetApiClient,
    url: String,
    headers: Map<String, String>,
    priority: RequestPriority,
    host: String,
    useJsonCache: Boolean
): ApiResponse {
    // Holds the latest failure so the code after the loop can throw it.
    var lastError: ApiException? = null

    repeat(GetRetryPolicy.maxAttempts) { attempt ->
        try {
            val response = if (dnsFailover) {
                client.requestWithDnsFailover(
                    url = url,
                    method = "GET",
                    headers = headers,
                    body = null,
                    priority = priority
                )
            } else {
                client.executeRequest(url, method = "GET", headers = headers, body = null, priority = priority)
            }

            // A 451 returns before any success or failure is recorded or cached.
            if (response.statusCode == 451) {
                return response
            }

            if (!response.isSuccessful) {
                if (GetRetryPolicy.isRetryableStatus(response.statusCode)) {
                    lastError = ApiException(response.statusCode, "HTTP ${response.statusCode}")
                    if (attempt < GetRetryPolicy.maxAttempts - 1) {
                        delay(GetRetryPolicy.backoffDelayMs(attempt))
                        // This ends only the current attempt, and the loop goes on to the next
                        // one.
                        return@repeat
                    }
                    // On the last attempt a retryable status is returned, not thrown, and counted
                    // as one failure.
                    GetRetryPolicy.recordFailure(host)
                    return response
                }
                if (GetRetryPolicy.countsTowardCircuitBreaker(response.statusCode)) {
                    GetRetryPolicy.recordFailure(host)
                }
                return response
            }

            GetRetryPolicy.recordSuccess(host)
            if (useJsonCache) {
                client.jsonCacheStore?.storeResponse(url, response)
            }
            return response
        } catch (e: ApiException) {
            lastError = e
            // A thrown failure is counted on every attempt, before the retry decision is made.
            if (GetRetryPolicy.countsTowardCircuitBreaker(e.statusCode)) {
                GetRetryPolicy.recordFailure(host)
            }
            if (GetRetryPolicy.isRetryableStatus(e.statusCode) && attempt < GetRetryPolicy.maxAttempts - 1) {
                Log.w(
                    "CronetApiClient",
                    "⟳ GET retry ${attempt + 1}/${GetRetryPolicy.maxAttempts} for $url (${e.message})"
                )
                delay(GetRetryPolicy.backoffDelayMs(attempt))
                return@repeat
            }
            throw e
        }
    }

    // Reached only when maxAttempts is zero or less, so lastError is null here and the fallback
    // with code -1 is thrown.
    throw lastError ?: ApiException(-1, "GET failed")
}
