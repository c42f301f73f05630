package com.drareza.data.api

import android.os.SystemClock
import android.util.Log
import com.drareza.data.model.VodRailItemChunk
import com.drareza.data.model.VodRailManifestChunk
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import java.util.Locale
import logging.LogHelper
import org.json.JSONObject
import app.remoteconfig.RemoteConfigHolder
import app.catalog.StartupTracer

// This file is an excerpt of the ContentApiService class: its VOD rail request methods,
// base URL handling, and the companion helpers that inspect channel and section JSON.
// Members it uses from the rest of the class:
//   private fun normalizeUrl(url: String): String
// PLAY_SLOT_FIELDS is assigned in the rest of the class.
class ContentApiService(
    private val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager
) {
    companion object {
        private const val TAG = "ContentApiService"

        /**
         * This must be assigned before either play-slot helper runs. Reading an unassigned
         * lateinit throws UninitializedPropertyAccessException.
         */
        private lateinit var PLAY_SLOT_FIELDS: Array<String>

        /**
         * This getter reads the remote config on every access, so manifest URLs follow config
         * updates without a restart.
         */
        private val RAILS_BASE_URL get() = RemoteConfigHolder.config.contentApi.railsBaseUrl
        private val RAILS_HASH_PATH get() = "/v11/77/11/c1/a5/00/e2/9b/41/d4/v1"

        // A channel has play slots when any of the slot fields holds a non-blank value.
        private fun channelJsonHasPlaySlots(ch: JSONObject): Boolean {
            // A missing field reads as an empty string and counts as no slot, so one non-blank
            // field is enough.
            return PLAY_SLOT_FIELDS.any { field -> !ch.optString(field).isBlank() }
        }

        internal fun isLegacyLiveCatalogUrl(url: String): Boolean {
            // Locale.ROOT keeps the match independent of the device language, such as Turkish
            // dotted and dotless I.
            val lower = url.lowercase(Locale.ROOT)
            // Both the hyphen and underscore spellings count as legacy. Any URL under
            // /v10/live_tv/ is excluded even if it also has a legacy segment.
            return (lower.contains("/live-tv-channels/") || lower.contains("/live_tv_channels/")) &&
                !lower.contains("/v10/live_tv/")
        }

        internal fun sectionJsonHasChannels(section: JSONObject): Boolean {
            // A missing or non-array "channels" value counts the same as an empty list.
            val channels = section.optJSONArray("channels") ?: return false
            return channels.length() > 0
        }

        internal fun sectionJsonHasPlaySlots(section: JSONObject): Boolean {
            val channels = section.optJSONArray("channels") ?: return false
            for (i in 0 until channels.length()) {
                // Entries that are not JSON objects are skipped, not treated as errors.
                val channel = channels.optJSONObject(i)
                if (channel != null && channelJsonHasPlaySlots(channel)) {
                    return true
                }
            }
            return false
        }
    }

    // VOD rail items method
    suspend fun getVodRailItemsByUrl(url: String): Result<VodRailItemChunk> {
        val token = credentialsManager.getB2CToken()
        // Without a stored token the request goes out with no Authorization header instead of
        // failing.
        val headers = token?.let { mapOf("Authorization" to it) } ?: emptyMap()
        return runCatching {
            val fetchStartMs = SystemClock.elapsedRealtime()
            val response = apiClient.get(
                url = url,
                headers = headers,
                priority = RequestPriority.CATALOG,
                includeCommonParams = true
            )
            // fetchMs covers only the network call. Parse time is measured separately, and
            // elapsedRealtime is unaffected by wall-clock changes.
            val fetchMs = SystemClock.elapsedRealtime() - fetchStartMs

            if (response.isSuccessful()) {
                val parseStartMs = SystemClock.elapsedRealtime()
                val adapter = apiClient.moshi.adapter(VodRailItemChunk::class.java)
                // A body that parses to null fails even on a success status, and the ApiException
                // keeps that status code.
                val model = adapter.fromJson(response.body)
                    ?: throw ApiException(response.statusCode, "Failed to parse response")

                // The load is traced only after a successful parse. Failed requests reach only the
                // error log.
                StartupTracer.logJsonLoad(
                    filename = apiClient.jsonFilenameForLog(url),
                    source = apiClient.jsonSourceForLog(url),
                    downloadMs = fetchMs,
                    parseMs = SystemClock.elapsedRealtime() - parseStartMs,
                    sizeBytes = response.body.toByteArray(Charsets.UTF_8).size,
                    success = true
                )

                model
            } else {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
        }.onFailure { error ->
            Log.e(TAG, "VOD rail items request failed: $url", error)
            mapOf(
                "url" to url.take(120),
                "error" to (error.message ?: "")
            )
        }
    }

    // VOD rail manifest methods
    suspend fun getVodRailManifest(rangeIndex: Int, chunkIndex: Int, folderId: String): Result<VodRailManifestChunk> {
        // Chunk numbers are zero-padded to two digits but never cut. For example, range 2 and
        // chunk 3 give "<folderId>/2_03_prm.json", and chunk 123 stays "123".
        val paddedChunk = chunkIndex.toString().padStart(2, '0')
        val url = "$RAILS_BASE_URL$RAILS_HASH_PATH/$folderId/${rangeIndex}_${paddedChunk}_prm.json"

        mapOf(
            "url" to url,
            "range" to rangeIndex,
            "chunk" to chunkIndex
        )

        return runCatching {
            val fetchStartMs = SystemClock.elapsedRealtime()
            // Manifest requests carry no Authorization header, unlike the rail item request.
            val response = apiClient.get(
                url = url,
                headers = emptyMap(),
                priority = RequestPriority.CATALOG,
                includeCommonParams = true
            )
            val fetchMs = SystemClock.elapsedRealtime() - fetchStartMs

            if (response.isSuccessful()) {
                val parseStartMs = SystemClock.elapsedRealtime()
                val adapter = apiClient.moshi.adapter(VodRailManifestChunk::class.java)
                val model = adapter.fromJson(response.body)
                    ?: throw ApiException(response.statusCode, "Failed to parse response")

                StartupTracer.logJsonLoad(
                    filename = apiClient.jsonFilenameForLog(url),
                    source = apiClient.jsonSourceForLog(url),
                    downloadMs = fetchMs,
                    parseMs = SystemClock.elapsedRealtime() - parseStartMs,
                    sizeBytes = response.body.toByteArray(Charsets.UTF_8).size,
                    success = true
                )

                model
            } else {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
        }.onSuccess { chunk ->
            mapOf(
                "url" to url,
                "railCount" to chunk.rails.size,
                "totalChunks" to chunk.totalChunks
            )
        }.onFailure { error ->
            Log.e(TAG, "VOD rail manifest request failed: $url", error)
            mapOf(
                "url" to url,
                "error" to (error.message ?: ""),
                "errorClass" to error.javaClass.simpleName
            )
        }
    }

    suspend fun getVodRailManifestByUrl(url: String): Result<VodRailManifestChunk> {
        mapOf("url" to url)

        return runCatching {
            val fetchStartMs = SystemClock.elapsedRealtime()
            val response = apiClient.get(
                url = url,
                headers = emptyMap(),
                priority = RequestPriority.CATALOG,
                includeCommonParams = true
            )
            val fetchMs = SystemClock.elapsedRealtime() - fetchStartMs

            if (response.isSuccessful()) {
                val parseStartMs = SystemClock.elapsedRealtime()
                val adapter = apiClient.moshi.adapter(VodRailManifestChunk::class.java)
                val model = adapter.fromJson(response.body)
                    ?: throw ApiException(response.statusCode, "Failed to parse response")

                StartupTracer.logJsonLoad(
                    filename = apiClient.jsonFilenameForLog(url),
                    source = apiClient.jsonSourceForLog(url),
                    downloadMs = fetchMs,
                    parseMs = SystemClock.elapsedRealtime() - parseStartMs,
                    sizeBytes = response.body.toByteArray(Charsets.UTF_8).size,
                    success = true
                )

                model
            } else {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
        }.onSuccess { chunk ->
            mapOf(
                "url" to url,
                "railCount" to chunk.rails.size,
                "totalChunks" to chunk.totalChunks
            )
        }.onFailure { error ->
            Log.e(TAG, "VOD rail manifest URL request failed: $url", error)
        }
    }

    // Utility methods
    fun setB2CAuthToken(token: String) {
        credentialsManager.saveB2CToken(token)
    }

    /**
     * This returns false when the normalized value equals the current one, so differently written
     * forms of the same URL don't count as a change.
     */
    fun setBaseUrl(url: String): Boolean {
        val normalized = normalizeUrl(url)
        val previousUrl = baseUrl
        if (normalized == previousUrl) {
            return false
        }
        baseUrl = normalized
        // An empty previous value means this is the first assignment, which is logged as a set
        // rather than a change.
        if (previousUrl.length == 0) {
            Log.i(TAG, "Base URL set to: $baseUrl")
        } else {
            LogHelper.logParts("\u26a0\ufe0f Base URL CHANGED from ", previousUrl, " to ", baseUrl, TAG)
        }
        return true
    }

    @Volatile
    private var baseUrl: String = ""
}
