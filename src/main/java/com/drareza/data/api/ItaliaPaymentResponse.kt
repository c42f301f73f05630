/*
 * Describes the JSON body of a payment reply, mapping each snake_case key to a Kotlin property
 * through Moshi. Only success has no default; every other property falls back to null, false or an
 * empty list when its key is absent, so a bare success flag already builds a valid instance.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Makes Moshi use ItaliaPaymentResponseJsonAdapter instead of reflection, so adding, removing or
 * reordering constructor parameters requires matching changes to that adapter's option table, mask
 * bits and constructor signature.
 */
@JsonClass(generateAdapter = true)
data class ItaliaPaymentResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "payment_session_id") val paymentSessionId: String? = null,
    @Json(name = "order_id") val orderId: Long? = null,
    @Json(name = "order_number") val orderNumber: String? = null,
    @Json(name = "invoice_id") val invoiceId: String? = null,
    @Json(name = "amount_btc") val amountBtc: String? = null,
    @Json(name = "amount_fiat") val amountFiat: String? = null,
    @Json(name = "currency") val currency: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "paid") val paid: Boolean = false,
    @Json(name = "default_payment_method") val defaultPaymentMethod: String? = null,
    @Json(name = "expires_at") val expiresAt: String? = null,
    @Json(name = "payment_methods") val paymentMethods: List<ItaliaPaymentMethod> = emptyList(),
    @Json(name = "qr_payload") val qrPayload: String? = null,
    @Json(name = "display_text") val displayText: String? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "retryable") val retryable: Boolean = false,
    @Json(name = "reason") val reason: String? = null,
)
