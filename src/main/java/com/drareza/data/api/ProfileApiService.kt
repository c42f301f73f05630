/*
 * Wraps the profile server's POST endpoints for profiles, favorites, watched history and playback
 * progress, each as a suspend method that builds a JSON body, sends it and decodes the reply.
 * Every method except the disabled saveProgress starts from buildBaseRequest, which reads device,
 * account and token values from CredentialsManager and pairs them with the caller's profile
 * account. The map-built bodies copy those fields under snake_case keys and add endpoint-specific
 * ones. Each call then follows the same sequence: post at RequestPriority.AUTH, throw ApiException
 * on an unsuccessful status, decode with the client's Moshi instance, and report network time,
 * parse time and body size to StartupTracer. The listAll methods repeat the single-page list calls
 * under a SyncPaginationGuard session, and createProfile and updateProfile call listProfiles after
 * a successful write so they can return the stored profile.
 */
package com.drareza.data.api

import android.os.SystemClock
import android.util.Log
import app.catalog.StartupTracer
import com.drareza.data.profile.UserProfile
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import com.drareza.network.SyncPaginationGuard

/**
 * Profile API service for user profile management operations.
 *
 * Handles the profile endpoints:
 * - list, create, update, delete, switch
 * - favorites (list, add, remove, delta)
 * - watched-history (list, check, add, remove)
 * - progress (list, dismiss, clear, clear-all, delta, channels, last-watched, series)
 * Requires B2C (account) token for authentication.
 */
class ProfileApiService(
    private val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager
) {

    /**
     * Holds only the log tag that every Log call in this class passes.
     */
    companion object {
        private const val TAG = "ProfileApiService"
    }

    /**
     * Read through CredentialsManager on every access, so each request uses the current profiles
     * URL. Endpoint paths are appended with no separator, so the value must end in a slash for the
     * path to form a separate segment: a base ending in /p/ yields /p/list, while a base ending in
     * /p yields /plist.
     */
    private val baseUrl: String
        get() = credentialsManager.getProfilesUrl()

    /**
     * Helper to build base request with credentials from CredentialsManager.
     * @param profileAccount The profile account number
     */
    private fun buildBaseRequest(profileAccount: String): ProfileApiRequest {
        // A missing device key, account number or token becomes an empty string rather than null,
        // so a request is still built and sent. Only the log lines below flag the gap; nothing
        // here throws.
        val deviceKey = credentialsManager.getDeviceKey() ?: ""
        // getDeviceDrmId is used without a null fallback, and its result is only checked with
        // isEmpty below.
        val deviceDrmId = credentialsManager.getDeviceDrmId()
        val accountNumber = credentialsManager.getAccountNumber() ?: ""
        val b2cAuthToken = credentialsManager.getB2CToken() ?: ""

        // Critical check: Log empty values
        if (deviceKey.isEmpty()) Log.e(TAG, "CRITICAL: device_key is EMPTY!")
        if (deviceDrmId.isEmpty()) Log.e(TAG, "CRITICAL: device_drm_id is EMPTY!")
        if (accountNumber.isEmpty()) Log.e(TAG, "CRITICAL: account_number is EMPTY!")
        // The token is checked at two levels. An empty token is logged as an error, and a
        // non-empty token shorter than 200 characters is logged only as a warning. For example, a
        // 150-character token logs the warning, while a 256-character token logs nothing.
        if (b2cAuthToken.isEmpty()) {
            Log.e(TAG, "CRITICAL: b2c_auth_token is EMPTY!")
        } else if (b2cAuthToken.length < 200) {
            Log.w(TAG, "WARNING: b2c_auth_token seems short (${b2cAuthToken.length} chars, expected ~256)")
        }

        // appVersion is a fixed literal and debug is always false. listProfiles serializes this
        // object directly. The other methods copy its fields one by one into maps, so a field
        // added here reaches those bodies only if each map is updated too.
        return ProfileApiRequest(
            deviceKey = deviceKey,
            deviceDrmId = deviceDrmId,
            appVersion = "10.0.0280 Teal Drift",
            accountNumber = accountNumber,
            profileAccountNumber = profileAccount,
            b2cAuthToken = b2cAuthToken,
            debug = false
        )
    }

    /**
     * Checks if response is a honeypot (all expected fields are null).
     */
    private fun isHoneypotResponse(response: Any): Boolean {
        // Returns true only when success is true while the identity-style fields are all null. A
        // reply with success false never matches, so it falls through to the callers' ordinary
        // failure checks. Any other type, including the untyped Map replies of the simpler
        // endpoints, gives false.
        return when (response) {
            is ProfilesListResponse -> {
                // For the list reply, profiles must also be null. A reply with success true, null
                // identity fields and an empty but non-null profiles list does not match.
                response.success && response.deviceKeyId == null && response.username1 == null &&
                response.password2 == null && response.profiles == null
            }
            is ProfileCreateResponse -> {
                // Create and update replies have no profiles field, so success plus the three
                // identity fields decide the result on their own.
                response.success && response.deviceKeyId == null && response.username1 == null &&
                response.password2 == null
            }
            is ProfileUpdateResponse -> {
                response.success && response.deviceKeyId == null && response.username1 == null &&
                response.password2 == null
            }
            else -> false
        }
    }

    /**
     * Lists all profiles for the account.
     * Endpoint: list (POST)
     * @param profileAccount The profile account number
     */
    suspend fun listProfiles(profileAccount: String): List<UserProfile> {
        // The request object is serialized as is, so its JSON keys come from ProfileApiRequest's
        // own mapping rather than from the literal keys the map-built bodies use.
        val request = buildBaseRequest(profileAccount)
        val url = "${baseUrl}list"

        // Timing covers only the post call. Parse time is measured separately below, so the two
        // can be reported apart.
        val startedAt = SystemClock.elapsedRealtime()
        // The AUTH priority, the empty header map and the fixed 15000L value are passed
        // identically by every request in this class.
        val httpResponse = apiClient.post(url, apiClient.serializeBody(request), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        // A non-successful status throws before any decoding, and carries that status code.
        // StartupTracer records nothing on this path.
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        // A body that decodes to null throws with the HTTP status code, which is a success code at
        // this point. Moshi's own errors for malformed JSON are not caught here and propagate to
        // the caller unchanged.
        val response = apiClient.moshi.adapter(ProfilesListResponse::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        // The trace filename and source are both derived from the URL by the client.
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        // Tracing runs before the auth, honeypot and success checks, so replies that are rejected
        // afterwards are still recorded. The byte count is the UTF-8 length, not the character
        // count: a body of ten ASCII characters plus one two-byte character is reported as 12.
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )

        // CRITICAL: Check for authentication failure
        if (response.authFailed == true) {
            // The message carries the server's reason, or a fixed fallback when the reason is
            // null. The debug text is appended on a new line only when the reply carries it.
            val authErrorMsg = buildString {
                append("Authentication failed: ${response.reason ?: "unknown reason"}")
                response.debug?.let { append("\nDebug info: $it") }
            }
            Log.e(TAG, "AUTH FAILED: $authErrorMsg")
            // authFailed is checked first, so an explicit server rejection takes precedence over
            // the honeypot and success checks. Only the value true triggers it; null and false
            // fall through.
            throw AuthException(authErrorMsg)
        }

        // Check if honeypot response
        if (isHoneypotResponse(response)) {
            Log.e(TAG, "HONEYPOT DETECTED!")
            Log.e(TAG, "Response: success=${response.success}, profiles=${response.profiles}, deviceKeyId=${response.deviceKeyId}")
            // Thrown as AuthException rather than ApiException, so callers can handle it the same
            // way as an explicit authentication failure.
            throw AuthException("Authentication failed (honeypot detected) - check credentials")
        }

        // Reached only when authFailed is not true and the honeypot pattern did not match. Both
        // success false and a null profiles list fail here, with a fixed 400 code rather than the
        // HTTP status.
        if (!response.success || response.profiles == null) {
            val errorMsg = "Failed to list profiles: success=${response.success}, profiles=${response.profiles}"
            Log.e(TAG, errorMsg)
            throw ApiException(400, errorMsg)
        }

        // The null check above smart-casts profiles to non-null. An empty list is returned as is,
        // without error.
        val profilesList = response.profiles
        return profilesList
    }

    /**
     * Creates a new profile.
     * Endpoint: create (POST)
     * After creation, fetches the profile list to return the created profile.
     * @param profileAccount The profile account number used for authentication
     * @param request Map of fields for profile creation
     */
    suspend fun createProfile(
        profileAccount: String,
        request: Map<String, Any?>
    ): UserProfile {
        // Base fields are put in first and putAll(request) runs last, so any caller key with the
        // same name replaces the base value. For example, a request map holding account_number
        // overrides the stored account number in the sent body.
        val baseRequest = buildBaseRequest(profileAccount)
        val body = buildMap<String, Any?> {
            put("device_key", baseRequest.deviceKey)
            put("device_drm_id", baseRequest.deviceDrmId)
            put("app_version", baseRequest.appVersion)
            put("account_number", baseRequest.accountNumber)
            put("profile_account_number", baseRequest.profileAccountNumber)
            put("b2c_auth_token", baseRequest.b2cAuthToken)
            put("_debug", baseRequest.debug)
            putAll(request)
        }
        val url = "${baseUrl}create"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        // Decoded as ProfileCreateResponse, whose profileId is the key for the lookup after the
        // follow-up list call.
        val response = apiClient.moshi.adapter(ProfileCreateResponse::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )

        // Check if honeypot response
        if (isHoneypotResponse(response)) {
            // Unlike listProfiles, there is no authFailed check here, so the honeypot match is the
            // only authentication-specific failure.
            throw AuthException("Authentication failed (honeypot detected)")
        }

        // Both success and a non-null profileId are required, because that id is what the lookup
        // below matches on.
        if (!response.success || response.profileId == null) {
            throw ApiException(400, "Failed to create profile")
        }
        // Fetch updated profiles list and find the created profile
        val profiles = listProfiles(profileAccount)
        // This runs a second full request only after the create reply reported success. If
        // listProfiles throws, or the new id is missing from its result, the caller gets an
        // exception even though the create reply said success.
        return profiles.find { it.profileId == response.profileId }
            ?: throw ApiException(400, "Profile created but not found in list")
    }

    /**
     * Updates an existing profile account.
     * Endpoint: update (POST)
     * After update, fetches the profile list to return the updated profile.
     * @param profileAccount The profile account number to update
     * @param request Map of fields to update
     */
    suspend fun updateProfile(
        profileAccount: String,
        request: Map<String, Any?>
    ): UserProfile {
        // Built exactly as in createProfile: base fields first, then caller keys that may override
        // them.
        val baseRequest = buildBaseRequest(profileAccount)
        val body = buildMap<String, Any?> {
            put("device_key", baseRequest.deviceKey)
            put("device_drm_id", baseRequest.deviceDrmId)
            put("app_version", baseRequest.appVersion)
            put("account_number", baseRequest.accountNumber)
            put("profile_account_number", baseRequest.profileAccountNumber)
            put("b2c_auth_token", baseRequest.b2cAuthToken)
            put("_debug", baseRequest.debug)
            putAll(request)
        }
        val url = "${baseUrl}update"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        val response = apiClient.moshi.adapter(ProfileUpdateResponse::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )

        // Check if honeypot response
        if (isHoneypotResponse(response)) {
            // As in createProfile, no authFailed check runs before this match.
            throw AuthException("Authentication failed (honeypot detected)")
        }

        // Only success is required here; the update reply's id is not used, and the lookup below
        // relies on the argument instead.
        if (!response.success) {
            throw ApiException(400, "Failed to update profile")
        }
        // Fetch updated profiles list and find the updated profile
        val profiles = listProfiles(profileAccount)
        // Matches a profile whose profileId equals the profileAccount argument. The result is
        // found only when the returned list contains a profile with exactly that value as its id;
        // otherwise a 400 ApiException is thrown.
        return profiles.find { it.profileId == profileAccount }
            ?: throw ApiException(400, "Profile updated but not found in list")
    }

    /**
     * Deletes a profile by profile slot.
     * Endpoint: delete (POST)
     * @param profileAccount The master profile account (used for auth)
     * @param profileSlot The profile slot to delete
     */
    suspend fun deleteProfile(
        profileAccount: String,
        profileSlot: Int
    ): Boolean {
        // Unlike the map bodies in most other methods, this body has no _debug key. The slot is
        // sent as a number under profile_slot.
        val baseRequest = buildBaseRequest(profileAccount)
        val body = mapOf(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "profile_slot" to profileSlot
        )
        val url = "${baseUrl}delete"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        // Decoded into an untyped Map, so JSON booleans arrive as Boolean and JSON numbers as
        // Double.
        val response = apiClient.moshi.adapter(Map::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )

        // Success only if "success" is true and "device_key_id" is absent or null
        val success = response["success"] == true
        // If device_key_id is present with any non-null value, the delete fails even when success
        // is true. A missing key and an explicit JSON null both count as absent.
        val noDeviceKeyId = response["device_key_id"] == null
        // Examples: a reply of success true alone passes. success true with device_key_id 5
        // throws. success given as the string "true" also throws, because it is not the Boolean
        // true.
        if (!success || !noDeviceKeyId) {
            throw ApiException(400, "Failed to delete profile")
        }
        // Never returns false; every failure path above throws instead.
        return true
    }

    /**
     * Switches to a specific profile.
     * Endpoint: switch (POST)
     * @param profileAccount The master profile account for authentication
     * @param slot The profile slot to switch to
     */
    suspend fun switchProfile(profileAccount: String, slot: Int): Boolean {
        // Same body keys as deleteProfile, with the target slot under profile_slot and no _debug
        // key.
        val baseRequest = buildBaseRequest(profileAccount)
        val body = mapOf(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "profile_slot" to slot
        )
        val url = "${baseUrl}switch"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        val response = apiClient.moshi.adapter(Map::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        // Unlike deleteProfile, a failed switch returns false instead of throwing, and
        // device_key_id is not inspected. Only a JSON boolean true yields true.
        return response["success"] == true
    }

    // ==================== FAVORITES ====================

    /**
     * Lists favorites for a profile.
     * Endpoint: favorites/list (POST) — cursor-paginated.
     */
    suspend fun listFavorites(profileAccount: String, cursor: String?, pageSize: Int = 100): FavoritesResponse {
        // cursor is nullable but has no default, so callers must pass null explicitly for the
        // first page.
        val baseRequest = buildBaseRequest(profileAccount)
        val body = mutableMapOf<String, Any?>(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "_debug" to baseRequest.debug,
            "page_size" to pageSize
        )
        // For the first page the cursor key is left out entirely rather than sent as null.
        if (cursor != null) body["cursor"] = cursor
        val url = "${baseUrl}favorites/list"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        val response = apiClient.moshi.adapter(FavoritesResponse::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        // The whole response is returned, so callers read items, nextCursor and hasMore from it. A
        // success false reply throws with a fixed 400 code.
        if (!response.success) throw ApiException(400, "Failed to list favorites")
        return response
    }

    /**
     * Walks every cursor page of favorites/list and returns the accumulated items.
     * Bounded by SyncPaginationGuard; on guard abort, returns what was fetched so far.
     * Corrupt response (decode failure) propagates via ApiException.
     */
    suspend fun listAllFavorites(profileAccount: String): List<FavoriteItem> {
        // A new guard Session is created for each call, labelled with the endpoint path, so each
        // walk starts with fresh guard state.
        val session = SyncPaginationGuard.Session("favorites/list")
        // Items accumulate page by page. On any guard abort, whatever has been collected so far is
        // returned. An exception from listFavorites propagates instead and discards the collected
        // items.
        val all = mutableListOf<FavoriteItem>()
        var cursor: String? = null
        // The guard is consulted once with a null cursor before the first request. An abort here
        // returns an empty list without any network call.
        when (val first = session.beginPage(null)) {
            is SyncPaginationGuard.PageDecision.Abort -> { android.util.Log.e(TAG, first.reason); return all }
            is SyncPaginationGuard.PageDecision.Proceed -> Unit
        }
        // The loop ends only through the returns inside it, or through an exception from
        // listFavorites.
        while (true) {
            val page = listFavorites(profileAccount, cursor, pageSize = 100)
            // A null items list is treated as an empty page.
            val pageItems = page.items.orEmpty()
            // The page's cursor and item count are checked before its items are added. A page the
            // guard rejects contributes nothing, and only earlier pages are returned.
            when (session.checkEmptyWithCursor(page.nextCursor, pageItems.size)) {
                is SyncPaginationGuard.PageDecision.Abort -> {
                    val d = session.checkEmptyWithCursor(page.nextCursor, pageItems.size) as SyncPaginationGuard.PageDecision.Abort
                    android.util.Log.e(TAG, d.reason); return all
                }
                is SyncPaginationGuard.PageDecision.Proceed -> Unit
            }
            all.addAll(pageItems)
            // The walk stops when hasMore is false, or when the cursor is null or blank. For
            // example, hasMore true with an empty nextCursor ends the walk after this page, and
            // its items are kept.
            val next = page.nextCursor?.takeIf { page.hasMore && it.isNotBlank() } ?: return all
            // Every further cursor is checked by the guard before it is requested.
            when (val d = session.beginPage(next)) {
                is SyncPaginationGuard.PageDecision.Abort -> { android.util.Log.e(TAG, d.reason); return all }
                is SyncPaginationGuard.PageDecision.Proceed -> Unit
            }
            cursor = next
        }
    }

    /**
     * Adds a content item to favorites.
     * Endpoint: favorites/add (POST)
     */
    suspend fun addFavorite(profileAccount: String, item: FavoriteItem): Boolean {
        val baseRequest = buildBaseRequest(profileAccount)
        // Content types are lowercased before this set is checked, so values such as Channel or
        // LIVE_TV count as live.
        val liveTvTypes = setOf("live_tv", "channel", "stream_247")
        val isLive = item.contentType.lowercase() in liveTvTypes
        // content_id falls back to streamId only for live types, and then to an empty string. For
        // example, a channel item with null contentId and a non-null streamId sends that streamId
        // as content_id. A non-live item with null contentId sends an empty string.
        val contentId = item.contentId ?: (if (isLive) item.streamId else null) ?: ""
        val body = mutableMapOf<String, Any?>(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "_debug" to baseRequest.debug,
            "content_type" to item.contentType,
            "content_id" to contentId
        )
        // Add optional fields if present
        item.name?.let { body["name"] = it }
        // Like the name line above, the image URL and TMDB id are added only when non-null, so
        // absent values are omitted from the JSON rather than sent as null.
        item.imageUrl?.let { body["image_url"] = it }
        item.tmdbId?.let { body["tmdb_id"] = it }
        // Live TV items also send stream_id.
        if (isLive && item.streamId != null) body["stream_id"] = item.streamId
        val url = "${baseUrl}favorites/add"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        val response = apiClient.moshi.adapter(Map::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        // Returns false rather than throwing when success is missing or is anything other than the
        // Boolean true.
        return response["success"] == true
    }

    /**
     * Removes a content item from favorites.
     * Endpoint: favorites/remove (POST)
     */
    suspend fun removeFavorite(profileAccount: String, contentType: String, contentId: String): Boolean {
        val baseRequest = buildBaseRequest(profileAccount)
        val body = mapOf(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "_debug" to baseRequest.debug,
            "content_type" to contentType,
            "content_id" to contentId
        )
        // The caller passes the type and id directly; no live-type fallback is applied here,
        // unlike addFavorite.
        val url = "${baseUrl}favorites/remove"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        val response = apiClient.moshi.adapter(Map::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        // Same result rule as addFavorite: only a JSON boolean true counts as success.
        return response["success"] == true
    }

    // ==================== Favorites Delta Sync ====================

    /**
     * Delta-syncs favorites with server.
     * Endpoint: favorites/delta (POST)
     */
    suspend fun deltaFavorites(profileAccount: String, sinceVersion: Long, pageSize: Int = 500): DeltaResponse {
        // sinceVersion is sent as given, with no range check. pageSize defaults to 500 here,
        // versus 300 for deltaProgress.
        val baseRequest = buildBaseRequest(profileAccount)
        val body = mapOf(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "_debug" to baseRequest.debug,
            "since_version" to sinceVersion,
            "page_size" to pageSize
        )
        val url = "${baseUrl}favorites/delta"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        // Decoded as the shared DeltaResponse type, which deltaProgress also uses.
        val response = apiClient.moshi.adapter(DeltaResponse::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        // Makes a single request; any further delta pages must be requested by the caller with a
        // new sinceVersion.
        if (!response.success) throw ApiException(400, "Failed to delta sync favorites")
        return response
    }

    // ==================== Watched-History ====================

    /**
     * Lists all watched items for a profile.
     * Endpoint: watched/list (POST)
     */
    suspend fun listWatched(profileAccount: String, cursor: String? = null, pageSize: Int = 100): WatchedResponse {
        // Unlike listFavorites and listProgress, cursor defaults to null here, so a bare call
        // fetches the first page.
        val baseRequest = buildBaseRequest(profileAccount)
        val body = mutableMapOf<String, Any?>(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "_debug" to baseRequest.debug,
            "page_size" to pageSize
        )
        if (cursor != null) body["cursor"] = cursor
        val url = "${baseUrl}watched/list"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        val response = apiClient.moshi.adapter(WatchedResponse::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        // As with favorites, success false throws rather than returning the response.
        if (!response.success) throw ApiException(400, "Failed to list watched items")
        return response
    }

    /**
     * Walks every cursor page of watched/list and returns the accumulated items.
     * Bounded by SyncPaginationGuard; on guard abort, returns what was fetched so far.
     * Corrupt response (decode failure) propagates via ApiException.
     */
    suspend fun listAllWatched(profileAccount: String): List<WatchedItem> {
        // Same walk as listAllFavorites, over watched/list and with its own guard session.
        val session = SyncPaginationGuard.Session("watched/list")
        val all = mutableListOf<WatchedItem>()
        var cursor: String? = null
        when (val first = session.beginPage(null)) {
            is SyncPaginationGuard.PageDecision.Abort -> { android.util.Log.e(TAG, first.reason); return all }
            is SyncPaginationGuard.PageDecision.Proceed -> Unit
        }
        while (true) {
            // Page size 100 matches listWatched's own default.
            val page = listWatched(profileAccount, cursor, pageSize = 100)
            val pageItems = page.items.orEmpty()
            // The page is checked before its items are added, so a rejected page is dropped and
            // only earlier pages are returned.
            when (val d = session.checkEmptyWithCursor(page.nextCursor, pageItems.size)) {
                is SyncPaginationGuard.PageDecision.Abort -> { android.util.Log.e(TAG, d.reason); return all }
                is SyncPaginationGuard.PageDecision.Proceed -> Unit
            }
            all.addAll(pageItems)
            // Example: three pages whose hasMore values are true, true, false end after the third
            // request. A null cursor on the second page ends the walk after two requests.
            val next = page.nextCursor?.takeIf { page.hasMore && it.isNotBlank() } ?: return all
            when (val d = session.beginPage(next)) {
                is SyncPaginationGuard.PageDecision.Abort -> { android.util.Log.e(TAG, d.reason); return all }
                is SyncPaginationGuard.PageDecision.Proceed -> Unit
            }
            cursor = next
        }
    }

    /**
     * Batch-checks watched status for multiple items in one request.
     * Endpoint: watched/check (POST)
     */
    suspend fun checkWatchedBulk(
        profileAccount: String,
        items: List<Pair<String, String>>
    ): Map<String, Boolean> {
        // An empty input returns at once, with no request sent and no credentials read.
        if (items.isEmpty()) return emptyMap()

        val baseRequest = buildBaseRequest(profileAccount)
        // Each pair becomes one object, with the first element as content_type and the second as
        // content_id. For example, the pair movie and 7 becomes an object with content_type movie
        // and content_id 7.
        val contentItems = items.map { (type, id) ->
            mapOf("content_type" to type, "content_id" to id)
        }
        val body = mapOf(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "_debug" to baseRequest.debug,
            "content_items" to contentItems
        )
        val url = "${baseUrl}watched/check"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        val response = apiClient.moshi.adapter(WatchedCheckResponse::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        // A failed check is logged and returns an empty map instead of throwing. From the result
        // alone, callers cannot tell a failed request from items that are simply unwatched.
        if (!response.success) {
            android.util.Log.w(TAG, "Bulk watched check failed")
            return emptyMap()
        }
        // The map's keys are whatever the server puts in watchedMap. A null map also becomes
        // empty.
        return response.watchedMap ?: emptyMap()
    }

    /**
     * Adds a content item to watched-history.
     * Endpoint: watched/add (POST)
     */
    suspend fun addWatched(profileAccount: String, contentType: String, contentId: String): Boolean {
        val baseRequest = buildBaseRequest(profileAccount)
        val body = mapOf(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "_debug" to baseRequest.debug,
            "content_type" to contentType,
            "content_id" to contentId
        )
        val url = "${baseUrl}watched/add"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        // Decoded as WatchedAddResponse, but only its success flag is returned; any other fields
        // are dropped.
        val response = apiClient.moshi.adapter(WatchedAddResponse::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        return response.success
    }

    /**
     * Removes a content item from watched-history.
     * Endpoint: watched/remove (POST)
     */
    suspend fun removeWatched(profileAccount: String, contentType: String, contentId: String): Boolean {
        val baseRequest = buildBaseRequest(profileAccount)
        val body = mapOf(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "_debug" to baseRequest.debug,
            "content_type" to contentType,
            "content_id" to contentId
        )
        val url = "${baseUrl}watched/remove"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        val response = apiClient.moshi.adapter(Map::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        // Returns false for any reply whose success is not the Boolean true, including a reply
        // without that key.
        return response["success"] == true
    }

    // ==================== Progress (Resume Position) ====================

    /**
     * Lists all in-progress playback items for a profile.
     * Endpoint: progress/list (POST)
     */
    suspend fun listProgress(profileAccount: String, cursor: String?, pageSize: Int = 50): ProgressResponse {
        // Page size defaults to 50 here, the smallest of the list defaults in this class.
        val baseRequest = buildBaseRequest(profileAccount)
        // include_dismissed is always sent as false, and no parameter lets a caller change it.
        val body = mutableMapOf<String, Any?>(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "_debug" to baseRequest.debug,
            "page_size" to pageSize,
            "include_dismissed" to false
        )
        if (cursor != null) body["cursor"] = cursor
        val url = "${baseUrl}progress/list"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        val response = apiClient.moshi.adapter(ProgressResponse::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        // success false throws with a fixed 400 code, matching the other list calls.
        if (!response.success) throw ApiException(400, "Failed to list progress")
        return response
    }

    /**
     * Walks every cursor page of progress/list and returns the accumulated items.
     * Bounded by SyncPaginationGuard; on guard abort, returns what was fetched so far.
     * Corrupt response (decode failure) still propagates as ApiException from listProgress.
     */
    suspend fun listAllProgress(profileAccount: String): List<ProgressItem> {
        // Same walk as the other listAll methods, over progress/list with its own guard session.
        val session = SyncPaginationGuard.Session("progress/list")
        val all = mutableListOf<ProgressItem>()
        var cursor: String? = null
        when (val first = session.beginPage(null)) {
            is SyncPaginationGuard.PageDecision.Abort -> { android.util.Log.e(TAG, first.reason); return all }
            is SyncPaginationGuard.PageDecision.Proceed -> Unit
        }
        while (true) {
            // Requests 100 items per page, overriding listProgress's default of 50.
            val page = listProgress(profileAccount, cursor, pageSize = 100)
            val pageItems = page.items.orEmpty()
            when (val d = session.checkEmptyWithCursor(page.nextCursor, pageItems.size)) {
                is SyncPaginationGuard.PageDecision.Abort -> { android.util.Log.e(TAG, d.reason); return all }
                is SyncPaginationGuard.PageDecision.Proceed -> Unit
            }
            all.addAll(pageItems)
            // The walk ends on the first page with hasMore false, or with a null or blank cursor.
            val next = page.nextCursor?.takeIf { page.hasMore && it.isNotBlank() } ?: return all
            when (val d = session.beginPage(next)) {
                is SyncPaginationGuard.PageDecision.Abort -> { android.util.Log.e(TAG, d.reason); return all }
                is SyncPaginationGuard.PageDecision.Proceed -> Unit
            }
            cursor = next
        }
    }

    /**
     * Saves playback progress for a content item.
     *
     * Always throws IllegalStateException: the legacy progress/save endpoint is disabled.
     */
    @Deprecated("Legacy progress/save API disabled — use SavesV2Repository.saveVodProgress")
    suspend fun saveProgress(profileAccount: String, item: ProgressItem): Boolean =
        error("Legacy progress/save API disabled — use SavesV2Repository.saveVodProgress")

    /**
     * Dismisses a progress item.
     * Endpoint: progress/dismiss (POST)
     */
    suspend fun dismissProgress(profileAccount: String, contentType: String, contentId: String): Boolean {
        // The body keys are the same as clearProgress's; only the endpoint path differs between
        // the two.
        val baseRequest = buildBaseRequest(profileAccount)
        val body = mapOf(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "_debug" to baseRequest.debug,
            "content_type" to contentType,
            "content_id" to contentId
        )
        val url = "${baseUrl}progress/dismiss"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        val response = apiClient.moshi.adapter(Map::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        // A failure yields false rather than an exception.
        return response["success"] == true
    }

    /**
     * Clears the playback progress of a content item.
     * Endpoint: progress/clear (POST)
     */
    suspend fun clearProgress(profileAccount: String, contentType: String, contentId: String): Boolean {
        // Same body keys as dismissProgress, sent to the clear endpoint instead.
        val baseRequest = buildBaseRequest(profileAccount)
        val body = mapOf(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "_debug" to baseRequest.debug,
            "content_type" to contentType,
            "content_id" to contentId
        )
        val url = "${baseUrl}progress/clear"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        val response = apiClient.moshi.adapter(Map::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        return response["success"] == true
    }

    /**
     * Clear ALL progress for a profile.
     * Endpoint: progress/clear-all (POST)
     */
    suspend fun clearAllProgress(profileAccount: String): ClearAllProgressResponse {
        // Sends only the base fields, with no content type or id, so the request names only the
        // profile account.
        val baseRequest = buildBaseRequest(profileAccount)
        val body = mapOf(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "_debug" to baseRequest.debug
        )
        val url = "${baseUrl}progress/clear-all"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        // The decoded response is returned without any success check, unlike the list and delta
        // calls, so callers must inspect it themselves.
        val response = apiClient.moshi.adapter(ClearAllProgressResponse::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        return response
    }

    // ==================== Progress Delta Sync ====================

    /**
     * Delta-syncs progress with server.
     * Endpoint: progress/delta (POST)
     */
    suspend fun deltaProgress(profileAccount: String, sinceVersion: Long, pageSize: Int = 300): DeltaResponse {
        // Default page size is 300, lower than the 500 used by deltaFavorites.
        val baseRequest = buildBaseRequest(profileAccount)
        val body = mapOf(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "_debug" to baseRequest.debug,
            "since_version" to sinceVersion,
            "page_size" to pageSize
        )
        val url = "${baseUrl}progress/delta"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        val response = apiClient.moshi.adapter(DeltaResponse::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        // Only success is checked, and a false value throws with a fixed 400 code.
        if (!response.success) throw ApiException(400, "Failed to delta sync progress")
        return response
    }

    // ==================== Server-Side Progress ====================

    /**
     * Get recent channel watch history from server.
     * The limit is clamped to 1..50.
     * Endpoint: progress/channels (POST)
     */
    suspend fun getChannelWatchHistory(profileAccount: String, limit: Int = 30): ChannelWatchCdnResponse {
        val baseRequest = buildBaseRequest(profileAccount)
        // The limit is clamped to 1..50 before sending: 0 becomes 1, 80 becomes 50, and the
        // default 30 passes unchanged.
        val body = mapOf(
            "device_key" to baseRequest.deviceKey,
            "device_drm_id" to baseRequest.deviceDrmId,
            "app_version" to baseRequest.appVersion,
            "account_number" to baseRequest.accountNumber,
            "profile_account_number" to baseRequest.profileAccountNumber,
            "b2c_auth_token" to baseRequest.b2cAuthToken,
            "_debug" to baseRequest.debug,
            "limit" to limit.coerceIn(1, 50)
        )
        val url = "${baseUrl}progress/channels"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        // Like getLastWatched and getSeriesProgress, this returns the decoded reply with no
        // success check.
        val response = apiClient.moshi.adapter(ChannelWatchCdnResponse::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        return response
    }

    /**
     * Returns up to [limit] (clamped to 1..50) most-recently-watched items.
     * Endpoint: progress/last-watched (POST)
     */
    suspend fun getLastWatched(
        profileAccount: String,
        limit: Int = 24,
        cursor: String? = null,
    ): LastWatchedApiResponse {
        val baseRequest = buildBaseRequest(profileAccount)
        // buildMap lets the cursor be added conditionally, so a null cursor is omitted rather than
        // sent as null.
        val body = buildMap<String, Any?> {
            put("device_key", baseRequest.deviceKey)
            put("device_drm_id", baseRequest.deviceDrmId)
            put("app_version", baseRequest.appVersion)
            put("account_number", baseRequest.accountNumber)
            put("profile_account_number", baseRequest.profileAccountNumber)
            put("b2c_auth_token", baseRequest.b2cAuthToken)
            put("_debug", baseRequest.debug)
            // The default 24 is already in range and is sent as is; a limit of -5 would be sent as
            // 1.
            put("limit", limit.coerceIn(1, 50))
            if (cursor != null) put("cursor", cursor)
        }
        val url = "${baseUrl}progress/last-watched"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        val response = apiClient.moshi.adapter(LastWatchedApiResponse::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        // Returned directly; a success false reply reaches the caller without an exception.
        return response
    }

    /**
     * Returns episode resume state and completion metadata for a series.
     * Endpoint: progress/series (POST)
     *
     * @param episodeIds Episode ID strings; sent only when not empty.
     */
    suspend fun getSeriesProgress(
        profileAccount: String,
        seriesId: String,
        episodeIds: List<String>,
    ): SeriesProgressResponse {
        val baseRequest = buildBaseRequest(profileAccount)
        // The base fields are copied the same way as in getLastWatched, followed by the series id.
        val body = buildMap<String, Any?> {
            put("device_key", baseRequest.deviceKey)
            put("device_drm_id", baseRequest.deviceDrmId)
            put("app_version", baseRequest.appVersion)
            put("account_number", baseRequest.accountNumber)
            put("profile_account_number", baseRequest.profileAccountNumber)
            put("b2c_auth_token", baseRequest.b2cAuthToken)
            put("_debug", baseRequest.debug)
            put("series_id", seriesId)
            // An empty episode list omits episode_ids entirely, so the request names only the
            // series.
            if (episodeIds.isNotEmpty()) put("episode_ids", episodeIds)
        }
        val url = "${baseUrl}progress/series"

        val startedAt = SystemClock.elapsedRealtime()
        val httpResponse = apiClient.post(url, apiClient.serializeBody(body), emptyMap(), 15000L, RequestPriority.AUTH)
        val networkMs = SystemClock.elapsedRealtime() - startedAt
        if (!httpResponse.isSuccessful) {
            throw ApiException(httpResponse.statusCode, "Request failed: ${httpResponse.statusCode}")
        }
        val parseStartedAt = SystemClock.elapsedRealtime()
        val response = apiClient.moshi.adapter(SeriesProgressResponse::class.java).fromJson(httpResponse.body)
            ?: throw ApiException(httpResponse.statusCode, "Failed to parse response")
        val logFilename = apiClient.jsonFilenameForLog(url)
        val logSource = apiClient.jsonSourceForLog(url)
        StartupTracer.logJson(
            logFilename,
            logSource,
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            httpResponse.body.toByteArray().size,
            true
        )
        // No success check is made; the caller receives whatever SeriesProgressResponse decodes
        // to.
        return response
    }

}
