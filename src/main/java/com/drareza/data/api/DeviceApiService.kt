package com.drareza.data.api

import android.os.Build
import android.util.Log
import app.remoteconfig.RemoteConfigHolder
import com.drareza.data.model.DeviceStatusRequest
import com.drareza.data.model.DeviceStatusResponse
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialRefreshManager
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/**
 * The device-status endpoint as the login polls it (AuthRepository.pollDeviceStatus), and the
 * read receipts of the app messages the status answer carries. The answer decides activation:
 * nothing here interprets it.
 */
class DeviceApiService(
    private val apiClient: CronetApiClient,
    private val activityTracker: ActivityTracker,
    private val credentialsManager: CredentialsManager
) {
    companion object {
        private const val TAG = "DeviceApiService"
        private const val APP_SECRET = "bp_7559_1000280"
        private const val APP_VERSION = "10.0.0280 Teal Drift"
    }

    /** POST the device status request; a non-2xx answer is an [ApiException]. */
    suspend fun getDeviceStatus(
        deviceKey: String,
        deviceDrmId: String,
        credentialsManager: CredentialsManager = this.credentialsManager,
        appStatus: String = "pending"
    ): Result<DeviceStatusResponse> = runCatching {
        val url = credentialsManager.getDeviceStatusUrl()
        require(!url.isNullOrBlank()) { "device status URL not configured" }
        val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")
        val localFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        val now = Date()
        val a1 = credentialsManager.getAccessToken()
        val onScreen = activityTracker.onScreen
        val acsToken = activityTracker.acsToken
        val request = DeviceStatusRequest(
            appSecret = APP_SECRET,
            deviceKey = deviceKey,
            deviceDrmId = deviceDrmId,
            appStatus = appStatus,
            appVersion = APP_VERSION,
            deviceType = CredentialRefreshManager.detectDeviceType(),
            deviceModel = Build.MODEL ?: "",
            deviceManufacturer = Build.MANUFACTURER ?: "",
            deviceBrand = Build.BRAND ?: "",
            deviceDevice = Build.DEVICE ?: "",
            androidVersion = Build.VERSION.RELEASE ?: "",
            androidSdk = Build.VERSION.SDK_INT,
            utc = utcFormat.format(now),
            localTime = localFormat.format(now),
            timeZone = TimeZone.getDefault().id,
            accessToken = a1,
            deviceDisplayName = CredentialRefreshManager.buildDeviceDisplayName(),
            a1 = a1,
            onScreen = onScreen.takeIf { it.isNotBlank() },
            acsToken = acsToken?.takeIf { it.isNotBlank() }
        )
        val body = apiClient.moshi.adapter(DeviceStatusRequest::class.java).toJson(request)
        val response = apiClient.post(url, body, emptyMap(), 15_000L, RequestPriority.AUTH)
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Device status failed: ${response.statusCode}")
        }
        apiClient.moshi.adapter(DeviceStatusResponse::class.java).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse device status")
    }

    /** Tell the backend a message was received; timestamp in Unix seconds. */
    suspend fun sendMessageReceipt(deviceKey: String, messageId: String, timestamp: Long): Result<Unit> = runCatching {
        val url = RemoteConfigHolder.config.loginApi.messageReceipt
        require(url.isNotBlank()) { "message receipt URL not configured" }
        val body = JSONObject()
            .put("device_key", deviceKey)
            .put("message_id", messageId)
            .put("timestamp", timestamp)
            .toString()
        val response = apiClient.post(url, body, emptyMap(), 15_000L, RequestPriority.TELEMETRY)
        if (!response.isSuccessful) {
            Log.w(TAG, "Receipt for $messageId answered ${response.statusCode}")
            throw ApiException(response.statusCode, "Receipt failed: ${response.statusCode}")
        }
    }
}
