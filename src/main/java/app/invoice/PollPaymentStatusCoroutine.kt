/*
 * Every five seconds while the payment is open, asks the API for the status of the current
 * payment's order and invoice and copies it into uiState. Failed calls are skipped and retried
 * next round.
 */
package app.invoice

import kotlinx.coroutines.delay

internal suspend fun ItaliaViewModel.pollPaymentStatusCoroutine() {
    while (uiState.value.isPaymentOpen) {
        delay(5000)
        // The loop ends if no payment is held.
        val payment = uiState.value.payment ?: break
        runCatching {
            apiService.paymentStatus(payment.orderId, payment.invoiceId)
        }.onSuccess { status ->
            uiState.value = uiState.value.copy(paymentStatus = status.status)
            // Setting isPaymentOpen to false ends the while loop. The attempt id is cleared before
            // onPaymentPaid runs.
            if (status.paid) {
                uiState.value = uiState.value.copy(
                    isPaymentOpen = false,
                    paymentStatus = "paid",
                    paymentAttemptId = null
                )
                onPaymentPaid()
            } else if (status.status == "expired" || status.status == "invalid") {
                uiState.value = uiState.value.copy(paymentStatus = status.status)
                // isPaymentOpen stays true here, so only this return stops polling.
                return
            }
        }
    }
}
