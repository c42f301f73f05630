package com.drareza.data.api

import android.os.Build
import android.os.SystemClock
import android.util.Log
import app.remoteconfig.RemoteConfigHolder
import app.parental.ParentalControls
import app.player.ui.ProfileGate
import app.catalog.StartupTracer
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.GetRetryPolicy
import com.drareza.network.RequestPriority
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Fetches, pushes and applies server-stored channel settings (adult content and PIN state)
 * for the current account.
 */
class ChannelSettingsApiService(
    private val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager,
    private val pinManager: ParentalControls
) {
    companion object {
        private const val TAG = "ChannelSettingsApi"
        private const val PATH = "/v10/channel-settings"

        /** Action returned by fetch() asking the client to push() its current local config. */
        private const val ACTION_SEND_PRESENT_CONFIG = "send_present_config"
    }

    private fun base(): String = RemoteConfigHolder.apiBaseUrl().trimEnd('/')

    private fun noStoreHeaders(): Map<String, String> = mapOf(
        "Cache-Control" to "no-cache, no-store, max-age=0"
    )

    /**
     * Fetch server-stored settings for this account/device, or null if none are saved or the
     * request fails. A timestamp parameter busts caches on every call.
     */
    suspend fun fetch(): ChannelSettingsResponse? {
        val accountNumber = credentialsManager.accountNumber?.takeIf { it.isNotBlank() } ?: return null
        val deviceKey = credentialsManager.deviceKey?.takeIf { it.isNotBlank() }

        return try {
            val url = buildString {
                append(base())
                append(PATH)
                append("?_ts=")
                append(System.currentTimeMillis())
                append("&account_number=")
                append(URLEncoder.encode(accountNumber, "UTF-8"))
                if (deviceKey != null) {
                    append("&device_key=")
                    append(URLEncoder.encode(deviceKey, "UTF-8"))
                }
            }

            // Timings for JSON-load telemetry.
            val fetchT0 = SystemClock.elapsedRealtime()
            val response = apiClient.get(url, noStoreHeaders(), RequestPriority.CATALOG, false)
            val fetchMs = SystemClock.elapsedRealtime() - fetchT0
            if (GetRetryPolicy.isAbsentResourceStatus(response.statusCode)) return null
            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            val parseT0 = SystemClock.elapsedRealtime()
            val resp = apiClient.moshi.adapter(ChannelSettingsResponse::class.java).fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            StartupTracer.logJson(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                fetchMs,
                SystemClock.elapsedRealtime() - parseT0,
                response.body.toByteArray().size,
                true
            )
            resp
        } catch (e: Exception) {
            Log.e(TAG, "fetch error: ${e.message}")
            null
        }
    }

    /**
     * Upload the current local ParentalControls values as this account+device's server-side
     * channel-settings record.
     *
     * @return true if the server answered with a successful HTTP status.
     */
    suspend fun push(): Boolean {
        val accountNumber = credentialsManager.accountNumber?.takeIf { it.isNotBlank() } ?: return false

        return try {
            val body = JSONObject().apply {
                put("account_number", accountNumber)
                put("device_key", credentialsManager.deviceKey ?: JSONObject.NULL)
                put("adult_pin", pinManager.prefs.getString("pin_plain", null) ?: JSONObject.NULL)
                put("adult_pin_set", pinManager.isPinSet())
                put("show_adult_content", !pinManager.isAdultHidden())
                put("require_pin_for_adult", pinManager.prefs.getBoolean("require_pin_for_adult", true))
                put("hide_adult_from_mytv", pinManager.isAdultHiddenFromHistory())
                put("lock_category_settings", pinManager.prefs.getBoolean("lock_category_settings", false))
                put("hidden_category_ids", JSONArray(pinManager.getHiddenCategoryIds().toList()))
                put("app_version", "10.0.0280 Teal Drift")
                put("device_model", Build.MODEL)
                put("android_version", Build.VERSION.RELEASE)
            }.toString()

            val response = apiClient.post(
                url = "${base()}$PATH",
                body = body,
                headers = noStoreHeaders(),
                priority = RequestPriority.TELEMETRY
            )

            if (response.isSuccessful) {
                true
            } else {
                Log.w(TAG, "push failed: HTTP ${response.statusCode}")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "push error: ${e.message}")
            false
        }
    }

    /**
     * Fetch the server's settings for this account and apply them to ParentalControls locally.
     *
     * @return true only if the server had a saved config and it was applied; false on any failure
     *   or when nothing is saved yet.
     */
    suspend fun syncFromServer(): Boolean {
        val accountNumber = credentialsManager.accountNumber?.takeIf { it.isNotBlank() } ?: return false

        val resp = fetch() ?: return false
        if (!resp.success) return false
        if (!resp.found) {
            // Nothing saved on the server: it may ask for the present local config to be pushed.
            if (resp.action == ACTION_SEND_PRESENT_CONFIG) {
                push()
            }
            return false
        }

        return try {
            val pin = resp.adultPin?.trim()
            if (resp.adultPinSet && pin != null && pin.length == 4 && pin.all { it.isDigit() }) {
                pinManager.setPin(pin)
            } else if (!resp.adultPinSet) {
                pinManager.resetPin()
            }
            // Server "show_adult_content" is the inverse of local "hide_adult_content".
            pinManager.prefs.edit().putBoolean("hide_adult_content", !resp.showAdultContent).apply()
            val requirePin = resp.requirePinForAdult
            pinManager.prefs.edit().putBoolean("require_pin_for_adult", requirePin).apply()
            if (!requirePin) {
                pinManager.unlockTime = 0L
            }
            pinManager.prefs.edit().putBoolean("hide_adult_from_history", resp.hideAdultFromMytv).apply()
            pinManager.prefs.edit().putBoolean("lock_category_settings", resp.lockCategorySettings).apply()
            val hiddenIds = resp.hiddenCategoryIds.toSet()
            pinManager.prefs.edit().putStringSet("hidden_category_ids", hiddenIds).apply()

            // Publish the new adult-hidden state right away.
            val nowHidden = ProfileGate.profileStore?.isAdultHidden() ?: false
            ProfileGate.adultFlagState.value = nowHidden
            // Re-pull profiles so cached profile data picks up the synced change.
            ProfileGate.refreshProfiles()

            resp.accountNumber
            true
        } catch (e: Exception) {
            Log.e(TAG, "apply error: ${e.message}")
            false
        }
    }
}
