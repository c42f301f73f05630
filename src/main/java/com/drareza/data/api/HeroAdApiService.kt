/*
 * Builds a GET request for hero ads from the remote-config base URL, a screen name, a display
 * density bucket and optional device and account identifiers, then sends it through the shared
 * Cronet client and decodes the JSON body with the client's Moshi instance. The request and the
 * parse are timed separately, and both times go to StartupTracer along with the body size. Any
 * exception thrown along the way, including a failed status or a null parse, is captured in the
 * returned Result and logged.
 */
package com.drareza.data.api

import android.os.SystemClock
import android.util.Log
import app.catalog.StartupTracer
import com.drareza.data.model.HeroAdResponse
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import app.remoteconfig.RemoteConfigHolder

/**
 * Fetches hero ads for a screen from the hero ads endpoint set in remote config.
 *
 * Usage:
 *   val result = heroAdApiService.getAds("movie")
 *   result.onSuccess { response -> ... }
 */
class HeroAdApiService(
    private val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager
) {
    companion object {
        private const val TAG = "HeroAdApiService"

        /**
         * Read through a getter on each access, so a value replaced in RemoteConfigHolder is used
         * by the next call rather than fixed when the class loads.
         */
        private val HERO_ADS_BASE: String
            get() = RemoteConfigHolder.config.contentApi.heroAds
    }

    /**
     * Fetch hero ads for the given screen type.
     *
     * @param screen screen type sent as the `screen` query parameter
     */
    suspend fun getAds(
        screen: String
    ): Result<HeroAdResponse> = runCatching {
        // Missing credentials become empty strings so the URL builder can leave those parameters
        // out instead of appending the text "null".
        val deviceKey = credentialsManager.getDeviceKey() ?: ""
        val accountNumber = credentialsManager.getAccountNumber() ?: ""

        val density = android.content.res.Resources.getSystem().displayMetrics.density
        // Only two buckets exist: a density of 2.0 or above maps to xhdpi, and anything lower,
        // such as 1.5, maps to tvdpi.
        val densityTag = if (density >= 2.0f) "xhdpi" else "tvdpi"

        val url = buildString {
            append(HERO_ADS_BASE)
            append("?screen=").append(screen)
            append("&density=").append(densityTag)
            // For example, screen "movie" at density 2.0 with no account number yields the base
            // URL followed by ?screen=movie&density=xhdpi&device_key=...
            if (deviceKey.isNotEmpty()) append("&device_key=").append(deviceKey)
            if (accountNumber.isNotEmpty()) append("&account_number=").append(accountNumber)
        }

        // The elapsed-realtime clock is monotonic, so the measured duration is unaffected by
        // wall-clock changes.
        val requestStart = SystemClock.elapsedRealtime()
        val response = apiClient.get(
            url,
            mapOf("Cache-Control" to "no-cache"),
            RequestPriority.TELEMETRY,
            false
        )
        val requestMs = SystemClock.elapsedRealtime() - requestStart

        // This throw happens inside runCatching, so it becomes a Result failure instead of
        // escaping to the caller.
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }

        val parseStart = SystemClock.elapsedRealtime()
        // A null from fromJson is turned into an ApiException carrying the HTTP status code.
        val parsed = apiClient.moshi.adapter(HeroAdResponse::class.java).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        StartupTracer.logJson(
            apiClient.jsonFilenameForLog(url),
            apiClient.jsonSourceForLog(url),
            requestMs,
            SystemClock.elapsedRealtime() - parseStart,
            response.body.toByteArray().size,
            true
        )
        parsed
    }.onFailure { error ->
        Log.e(TAG, "Failed to fetch hero ads for screen=$screen: ${error.message}")
    }

}
