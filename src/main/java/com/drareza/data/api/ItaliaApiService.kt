/*
 * Sends checkout requests as POSTs whose serialised body carries the device and account
 * credentials plus call-specific fields. The quote call prices a duration and device count, the
 * payment call creates a payment with an optional attempt id, and the status call looks a payment
 * up by order or invoice id. All three share the endpoint root, the credential fields, the success
 * check, Moshi decoding and StartupTracer timing. Failures are thrown to the caller as
 * ApiException or whatever the client raises, not wrapped in a Result.
 */
package com.drareza.data.api

import android.os.SystemClock
import app.catalog.StartupTracer
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority

/**
 * Italia checkout API. POST with auth params in body.
 *
 * POST to the base endpoint — fetch price for given duration + devices.
 */
class ItaliaApiService(
    private val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager
) {
    /**
     * This is the root for all three calls; the payment and status calls append path segments to
     * it.
     */
    private fun endpoint(): String = "https://payments.example/wp-json/player/v2/italia"

    /** POST to the base endpoint — returns price quote for the given months + devices. */
    suspend fun quote(durationMonths: Int, devices: Int): ItaliaResponse {
        // Read once so the same value fills both account fields; a missing number becomes "",
        // which makes the profile field just "-01".
        val accountNumber = credentialsManager.getAccountNumber() ?: ""
        // The profile account number is the account number with a "-01" suffix, so 12345 becomes
        // 12345-01.
        val params = mapOf(
            "device_key" to (credentialsManager.getDeviceKey() ?: ""),
            "device_drm_id" to credentialsManager.getDeviceDrmId(),
            "app_version" to "10.0.0280 Teal Drift",
            "account_number" to accountNumber,
            "profile_account_number" to "$accountNumber-01",
            "b2c_auth_token" to (credentialsManager.getB2CToken() ?: ""),
            "duration_months" to durationMonths,
            "devices" to devices
        )
        val url = endpoint()
        val requestStart = SystemClock.elapsedRealtime()
        // The quote call allows 15 seconds, a quarter of the 60 seconds given to the payment and
        // status calls.
        return apiClient.post(
            url = url,
            body = apiClient.serializeBody(params),
            headers = emptyMap(),
            timeoutMs = 15_000L,
            priority = RequestPriority.AUTH
        ).let { response ->
            val requestMs = SystemClock.elapsedRealtime() - requestStart
            // A response the client reports as unsuccessful is thrown with its status code before
            // any parsing is attempted.
            if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            val parseStart = SystemClock.elapsedRealtime()
            // A body that decodes to null also throws, carrying the status code of an otherwise
            // successful response.
            val parsed = apiClient.moshi.adapter(ItaliaResponse::class.java)
                    .fromJson(response.body) ?: throw ApiException(response.statusCode, "Failed to parse response")
            // Request time covers only the post call, while parse time runs from after the status
            // check to after decoding.
            StartupTracer.logJson(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                requestMs,
                SystemClock.elapsedRealtime() - parseStart,
                response.body.toByteArray().size,
                true
            )
            parsed
        }
    }

    /** POST /payment — creates a payment for the given months + devices. */
    suspend fun createPayment(
        durationMonths: Int,
        devices: Int,
        paymentAttemptId: String?
    ): ItaliaPaymentResponse {
        // Carries the same fields as the quote call plus payment_attempt_id, which may be null.
        val accountNumber = credentialsManager.getAccountNumber() ?: ""
        val params = mapOf(
            "device_key" to (credentialsManager.getDeviceKey() ?: ""),
            "device_drm_id" to credentialsManager.getDeviceDrmId(),
            "app_version" to "10.0.0280 Teal Drift",
            "account_number" to accountNumber,
            "profile_account_number" to "$accountNumber-01",
            "b2c_auth_token" to (credentialsManager.getB2CToken() ?: ""),
            "duration_months" to durationMonths,
            "devices" to devices,
            "payment_attempt_id" to paymentAttemptId
        )
        val url = "${endpoint()}/payment"
        val requestStart = SystemClock.elapsedRealtime()
        // Uses the longer 60-second timeout, unlike the 15 seconds used for a quote.
        return apiClient.post(
            url = url,
            body = apiClient.serializeBody(params),
            headers = emptyMap(),
            timeoutMs = 60_000L,
            priority = RequestPriority.AUTH
        ).let { response ->
            val requestMs = SystemClock.elapsedRealtime() - requestStart
            // Same failure handling as the quote call: the status is checked first, and a null
            // decode also raises ApiException.
            if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            val parseStart = SystemClock.elapsedRealtime()
            val parsed = apiClient.moshi.adapter(ItaliaPaymentResponse::class.java)
                    .fromJson(response.body) ?: throw ApiException(response.statusCode, "Failed to parse response")
            StartupTracer.logJson(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                requestMs,
                SystemClock.elapsedRealtime() - parseStart,
                response.body.toByteArray().size,
                true
            )
            parsed
        }
    }

    /** POST /payment/status — fetches the status of a payment. */
    suspend fun paymentStatus(
        orderId: Long?,
        invoiceId: String?
    ): ItaliaPaymentStatusResponse {
        val accountNumber = credentialsManager.getAccountNumber() ?: ""
        // Sends no duration or device count; the payment is identified only by order_id and
        // invoice_id, either of which may be null.
        val params = mapOf(
            "device_key" to (credentialsManager.getDeviceKey() ?: ""),
            "device_drm_id" to credentialsManager.getDeviceDrmId(),
            "app_version" to "10.0.0280 Teal Drift",
            "account_number" to accountNumber,
            "profile_account_number" to "$accountNumber-01",
            "b2c_auth_token" to (credentialsManager.getB2CToken() ?: ""),
            "order_id" to orderId,
            "invoice_id" to invoiceId
        )
        val url = "${endpoint()}/payment/status"
        val requestStart = SystemClock.elapsedRealtime()
        // Uses the same AUTH priority and 60-second timeout as the payment call.
        return apiClient.post(
            url = url,
            body = apiClient.serializeBody(params),
            headers = emptyMap(),
            timeoutMs = 60_000L,
            priority = RequestPriority.AUTH
        ).let { response ->
            val requestMs = SystemClock.elapsedRealtime() - requestStart
            if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            val parseStart = SystemClock.elapsedRealtime()
            val parsed = apiClient.moshi.adapter(ItaliaPaymentStatusResponse::class.java)
                    .fromJson(response.body) ?: throw ApiException(response.statusCode, "Failed to parse response")
            StartupTracer.logJson(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                requestMs,
                SystemClock.elapsedRealtime() - parseStart,
                response.body.toByteArray().size,
                true
            )
            // The decoded status is returned directly; any exception above propagates out of this
            // suspend function to the caller.
            parsed
        }
    }

}
