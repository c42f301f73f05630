/*
 * Asks the API to create a payment for the plan in the given state, picks which payment method to
 * show, and stores the result in uiState. On success it cancels any running status poll and starts
 * a new one in viewModelScope. Failures become a user-facing error, except cancellation of this
 * coroutine itself, which clears the busy flag and is rethrown.
 */
package app.invoice

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal suspend fun ItaliaViewModel.createPaymentCoroutine(
    state: ItaliaUiState,
    paymentAttemptId: String
) {
    runCatching {
        apiService.createPayment(
            durationMonths = state.durationMonths,
            devices = state.devices,
            paymentAttemptId = paymentAttemptId
        )
    }.onSuccess { payment ->
        // Prefer a Lightning method, then the server's default, then the first entry.
        val selectedMethodIndex = payment.paymentMethods.indexOfFirst { method ->
            method.id.startsWith("LN", ignoreCase = true) ||
                method.id.startsWith("Lightning", ignoreCase = true) ||
                method.label.contains("Lightning")
        }.takeIf { it >= 0 }
            ?: payment.defaultPaymentMethod
                ?.let { defaultMethod -> payment.paymentMethods.indexOfFirst { it.id == defaultMethod } }
                ?.takeIf { it >= 0 }
            ?: 0
        // isCreatingPayment is cleared whatever the response. isPaymentOpen follows
        // payment.success, and that flag also keeps the poll loop running. An unsuccessful
        // response shows message, else reason, else "Try again."
        uiState.value = uiState.value.copy(
            payment = payment,
            selectedPaymentMethodIndex = selectedMethodIndex,
            isCreatingPayment = false,
            isPaymentOpen = payment.success,
            paymentError = if (payment.success) null else payment.message ?: payment.reason ?: "Try again.",
            paymentStatus = payment.status
        )
        if (payment.success) {
            // Cancelling the earlier job first keeps a single loop polling the newest payment.
            pollJob?.cancel()
            pollJob = viewModelScope.launch { pollPaymentStatusCoroutine() }
        }
    }.onFailure { throwable ->
        if (throwable is CancellationException && !currentCoroutineContext().isActive) {
            // runCatching also catches CancellationException. Only when this coroutine is no
            // longer active is it rethrown, so cancellation still propagates. Any other
            // cancellation falls through as an ordinary error.
            uiState.value = uiState.value.copy(isCreatingPayment = false)
            throw throwable
        }
        val message = throwable.message.orEmpty()
        val userMessage = when {
            // For example, "Timed out after 30s" becomes the gentler text. A null or blank message
            // becomes "Try again."
            message.startsWith("Timed out", ignoreCase = true) -> "This is taking longer than usual. Try again."
            message.isNotBlank() -> message
            else -> "Try again."
        }
        uiState.value = uiState.value.copy(
            isCreatingPayment = false,
            paymentError = userMessage
        )
    }
}
