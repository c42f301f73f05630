package com.drareza.data.repository

import android.content.Context
import android.util.Log
import app.remoteconfig.RemoteConfigHolder
import com.drareza.data.api.ChannelSettingsApiService
import com.drareza.data.api.ContentApiService
import com.drareza.data.api.DeviceApiService
import com.drareza.data.model.DeviceStatusData
import com.drareza.network.CronetManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Repository for authentication operations
 * Responsibility: Device polling, session restoration, logout
 */
class AuthRepository(
    private val context: Context,  // Application context for UpdateChecker
    private val credentialsManager: CredentialsManager,
    private val deviceApiService: DeviceApiService,
    private val contentApiService: ContentApiService,
    private val appMessagesManager: AppMessagesManager,
    private val channelSettingsApiService: ChannelSettingsApiService,
    private val applicationScope: CoroutineScope
) {
    companion object {
        private const val TAG = "AuthRepository"
    }

    /**
     * One-shot guard: we won't trigger channel-settings sync more than once
     * per process.
     */
    @Volatile
    private var channelSettingsSynced: Boolean = false

    /**
     * Schedule a one-time channel-settings sync on the application scope.
     * Safe to call on every activation — the @Volatile flag short-circuits
     * subsequent calls.
     */
    private fun maybeSyncChannelSettings() {
        if (channelSettingsSynced) return
        val acct = credentialsManager.getAccountNumber()
        // Without an account number, nothing is scheduled and the flag stays false, so a later
        // activation can still trigger the sync.
        if (acct.isNullOrBlank()) return
        // The flag is set before the launch and is never reset, so a sync that fails inside
        // runCatching is not retried during this process.
        channelSettingsSynced = true  // flip before launch to prevent duplicate scheduling
        applicationScope.launch {
            runCatching {
                channelSettingsApiService.syncFromServer()
            }
        }
    }

    fun getDeviceKey(): String? = credentialsManager.getDeviceKey()

    fun isLoggedIn(): Boolean = credentialsManager.isLoggedIn()

    fun logout() {
        credentialsManager.clearAll()
    }

    /**
     * Polls the device status, persists whatever credentials and routing the response carries, and
     * returns the response data. Null means the server reported no usable data.
     */
    suspend fun pollDeviceStatus(
        deviceKey: String,
        deviceDrmId: String,
        appStatus: String = "pending"
    ): Result<DeviceStatusData?> {
        // The whole poll runs on the IO dispatcher. Any thrown error, including a failed API
        // Result, is returned as Result.failure.
        return withContext(Dispatchers.IO) {
            runCatching {

                val response = deviceApiService.getDeviceStatus(
                    deviceKey = deviceKey,
                    deviceDrmId = deviceDrmId,
                    credentialsManager = credentialsManager,
                    appStatus = appStatus
                ).getOrThrow()

                val data = response.data
                // A response with success=false or no data still returns a successful Result
                // holding null. Only transport or parsing errors become a failure.
                if (response.success && data != null) {
                    // Check if activated - status field is authoritative
                    // Supports both format: "active" or "authorized"
                    val isActiveFromStatus = data.status == "active" || data.status == "authorized"

                    // Check for V9 fields first, then fall back to legacy
                    val hasV9Fields = data.osp1TokenV9 != null || data.osp2TokenV9 != null
                    // LEGACY: Check if we have live/vod structure with tokens
                    val hasSplitFields = data.live != null && (data.osp1Token != null || data.osp2Token != null)

                    // Extract OSP tokens - use V9 if available, else split, else legacy
                    val ospToken: String?
                    val ospUrl: String?

                    if (hasV9Fields) {
                        // BEST: Use V9 tokens - separate for live and VOD
                        val osp1V9 = data.osp1TokenV9
                        val osp2V9 = data.osp2TokenV9

                        // Save V9 tokens
                        if (osp1V9 != null) {
                            // Each V9 token is saved only if present. The live and VOD OSP ids are
                            // both set to osp_1, whichever tokens arrived.
                            credentialsManager.saveOsp1Token(osp1V9)
                        }
                        if (osp2V9 != null) {
                            credentialsManager.saveOsp2Token(osp2V9)
                        }
                        // OSP IDs for V9
                        credentialsManager.saveLiveOsp("osp_1")
                        // Save VOD-specific OSP id
                        credentialsManager.saveVodOsp("osp_1")

                        // Prefer the osp_1 token, else osp_2
                        ospToken = data.osp1TokenV9 ?: data.osp2TokenV9
                        // The URL is resolved in this order: the response URL if not blank, then
                        // the remote-config OSP URL, then the remote-config B2C URL. Empty values
                        // are skipped, and the result is null when all three are unusable.
                        ospUrl = data.ospUrl?.takeIf { it.isNotBlank() }
                            ?: RemoteConfigHolder.getOspUrl().takeIf { it.isNotEmpty() }
                            ?: RemoteConfigHolder.getB2cUrl().takeIf { it.isNotEmpty() }
                    } else if (hasSplitFields) {
                        // LEGACY: Use split live/vod tokens - save ALL tokens

                        // Save OSP1 and OSP2 tokens for legacy
                        data.osp1Token?.let { credentialsManager.saveOsp1Token(it) }
                        data.osp2Token?.let { credentialsManager.saveOsp2Token(it) }

                        // Save Live/VOD OSP IDs
                        credentialsManager.saveLiveOsp(data.live!!)
                        // Save VOD-specific OSP id
                        data.vod?.let { credentialsManager.saveVodOsp(it) }

                        ospToken = data.osp2Token
                        // Unlike the V9 branch, this path has no remote-config OSP URL fallback
                        // and goes straight to the B2C URL.
                        ospUrl = data.ospUrl?.takeIf { it.isNotBlank() }
                            ?: RemoteConfigHolder.getB2cUrl().takeIf { it.isNotEmpty() }
                    } else {
                        // LEGACY: Use single token (OLD backend support)
                        ospToken = data.ospToken
                        // The single-token path takes the response URL as is, with no
                        // remote-config fallback.
                        ospUrl = data.ospUrl

                        credentialsManager.saveLegacyOspPlayToken(data.ospToken, data.osp)
                    }

                    // Use helper function to get tokens
                    val b2cToken = credentialsManager.getB2CToken()
                    val streamBaseUrl = credentialsManager.getStreamBaseUrl()

                    // Check if credentials changed (token or URL)
                    // IMPORTANT: Only trigger credential change if tokens differ, not if they're empty
                    val tokenChanged = b2cToken != null && ospToken != null && b2cToken != ospToken
                    val urlChanged = streamBaseUrl != null && ospUrl != null && streamBaseUrl != ospUrl
                    val credentialsChanged = tokenChanged || urlChanged

                    // The first non-blank value wins, in this order: accountNumber,
                    // accountNumberView, accountNumberApp. If all are blank, the stored number is
                    // kept.
                    val accountNumber = data.accountNumber?.takeIf { it.isNotBlank() }
                        ?: data.accountNumberView?.takeIf { it.isNotBlank() }
                        ?: data.accountNumberApp?.takeIf { it.isNotBlank() }

                    if (accountNumber != null) {
                        credentialsManager.saveAccountNumber(accountNumber)
                    }
                    data.email
                        ?.takeIf { it.isNotBlank() }
                        ?.let { credentialsManager.saveEmail(it) }
                    data.expiryDate?.let { credentialsManager.saveExpDate(it) }

                    // The device key and metadata are saved on activation even when no server URL
                    // can be resolved.
                    if (isActiveFromStatus) {
                        // Store deviceKey and device metadata as soon as account is activated.
                        credentialsManager.saveDeviceKey(deviceKey)
                        data.expiryDate?.let { credentialsManager.saveExpDate(it) }
                        accountNumber?.let {
                            credentialsManager.saveAccountNumber(it)
                        }
                        data.email?.takeIf { it.isNotBlank() }?.let { credentialsManager.saveEmail(it) }
                        data.maxConnections?.let { credentialsManager.saveMaxConnections(it) }
                        data.packageDuration?.let { credentialsManager.savePackageDuration(it) }

                        // Trigger one-time channel-settings sync on activation.
                        maybeSyncChannelSettings()
                    }

                    // Routing, tokens and overrides are applied only when the device is active and
                    // a server URL was resolved. An active response without a URL keeps only the
                    // account details saved above.
                    if (isActiveFromStatus && ospUrl != null) {
                        if (credentialsChanged) {
                            Log.w(TAG, "⚠️ CREDENTIALS CHANGED: Token changed: $tokenChanged, URL changed: $urlChanged")
                        }

                        credentialsManager.saveServerUrl(ospUrl)

                        // A true result means the base URL actually changed.
                        val urlUpdated = contentApiService.setBaseUrl(ospUrl)
                        if (urlUpdated) {
                            Log.i(TAG, "✅ Server URL updated - caches will be cleared if needed")
                        }

                        if (!ospToken.isNullOrBlank()) {
                            credentialsManager.saveB2CToken(ospToken)
                            credentialsManager.saveStreamBaseUrl(ospUrl)

                            if (credentialsChanged) {
                                Log.w(TAG, "⚠️ Credentials changed - CredentialRefreshManager will handle restart if needed")
                            }
                        } else {
                            // No B2C token for this server - clear the old one
                            Log.e(TAG, "❌ B2C token is null/blank for OSP: ${data.osp} - CLEARING old token")
                            // The stored token and the stream base URL are cleared together, so an
                            // old token is never left paired with the new server URL.
                            credentialsManager.clearB2CToken()
                            credentialsManager.saveStreamBaseUrl("")  // Clear old stream base URL too
                        }

// Set CronetManager device key
                        CronetManager.getInstance().setDeviceKey(deviceKey)

                        val a1 = data.a1 ?: data.accessToken
                        val r1 = data.r1 ?: data.refreshToken
                        // A1 JWT lifetime in seconds; 48h when the backend omits `expires_in`.
                        val a1ExpiresInSeconds = data.expiresIn ?: 172800L
                        // Both tokens must be present to be saved. If either is missing, the
                        // stored pair is kept unchanged.
                        if (a1 != null && r1 != null) {
                            credentialsManager.saveAuthTokens(
                                a1,
                                r1,
                                a1ExpiresInSeconds
                            )
                        } else if (credentialsManager.isAccessTokenExpired()) {
                            Log.w(TAG, "No auth tokens received in response and current a1 is expired/missing (a1: ${data.a1 != null}, r1: ${data.r1 != null})")
                        } else {
                            val preservedTtl = credentialsManager.getAccessTokenTtl() / 1000
                        }

                        // Save ACS credentials
                        data.acsUrl?.let { acsUrl ->
                            data.acsApiToken?.let { acsApiToken ->
                                credentialsManager.saveAcsCredentials(
                                    acsUrl,
                                    data.acsIp,
                                    acsApiToken,
                                    data.accountNumber,
                                    data.acsEch,
                                    data.acsDnsLookup
                                )
                            }
                        }

                        // Save direct API IP
                        data.apiIp?.let { ip ->
                            credentialsManager.saveApiIp(ip)
                            // This only ever turns skip-DNS on. A false value leaves a previously
                            // stored setting untouched.
                            if (data.apiSkipDns) {
                                credentialsManager.setApiSkipDns(true)
                            }
                        }

                        // Save stream format preference
                        data.streamFormat?.let { format ->
                            credentialsManager.saveStreamFormat(format)
                        }

                        // Per-reseller routing overrides
                        data.backendUrl?.let { credentialsManager.saveCustomBackendUrl(it) }
                        data.deviceStatusUrl?.let { credentialsManager.saveCustomDeviceStatusUrl(it) }
                        // Update feed override: a blank string clears a stored pin.
                        data.updateUrl?.let { pin ->
                            val prefs = context.applicationContext
                                .getSharedPreferences("drareza_update_prefs", Context.MODE_PRIVATE)
                            if (pin.isBlank()) prefs.edit().remove("custom_version_url").apply()
                            else prefs.edit().putString("custom_version_url", pin).apply()
                        }
                        data.profilesUrl?.let { credentialsManager.saveCustomProfilesUrl(it) }

                        // Process app messages if present
                        data.messages?.let { messages ->
                            if (messages.isNotEmpty()) {
                                appMessagesManager.processReceivedMessages(messages)
                            }
                        }
                    } else if (isActiveFromStatus) {
                        Log.w(
                            TAG,
                            "Activated response missing usable routing data; saved account/support details only (status=${data.status}, osp=${data.osp}, live=${data.live}, vod=${data.vod})"
                        )
                    }

                    data
                } else {
                    Log.w(TAG, "API returned success=false or no data: ${response.message}")
                    null
                }
            }
        }
    }

    /**
     * Re-polls with the stored device key so that saved session properties are refreshed on app
     * start.
     */
    suspend fun tryRestoreSession(): Result<DeviceStatusData?> {
        return withContext(Dispatchers.IO) {
            runCatching {
                // Without a saved device key, the restore fails with IllegalStateException and no
                // network call is made.
                val deviceKey = credentialsManager.getDeviceKey()
                    ?: throw IllegalStateException("No saved session")

                val deviceDrmId = credentialsManager.getDeviceDrmId()

                // Poll with "authorized" so the stored session properties are refreshed
                // This effectively acts as a "refresh" on app start
                val result = pollDeviceStatus(
                    deviceKey = deviceKey,
                    deviceDrmId = deviceDrmId ?: "",
                    appStatus = "authorized"
                ).getOrThrow()

                if (result != null) {
                    credentialsManager.getLiveOsp()
                    credentialsManager.getVodOsp()
                }

                result

            }
        }
    }
}
