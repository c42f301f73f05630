package app.invoice

import com.drareza.data.api.ItaliaPaymentResponse
import com.drareza.data.api.ItaliaResponse

/**
 * Starts in the loading state. quote and payment stay null until their responses arrive, and
 * selectedPaymentMethodIndex indexes payment.paymentMethods.
 */
data class ItaliaUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val error: String? = null,
    val durationMonths: Int = 1,
    val devices: Int = 1,
    val quote: ItaliaResponse? = null,
    val payment: ItaliaPaymentResponse? = null,
    val selectedPaymentMethodIndex: Int = 0,
    val isCreatingPayment: Boolean = false,
    val isPaymentOpen: Boolean = false,
    val paymentError: String? = null,
    val paymentStatus: String? = null,
    val paymentAttemptId: String? = null,
    val accountNumber: String? = null,
    val email: String? = null
) {
    /** The plan length in days (a month counts 30), as the plan controls show it. */
    val durationDays: Int get() = durationMonths * 30

    /** A plan change is being quoted while the earlier quote stays shown. */
    val isUpdating: Boolean get() = isRefreshing && quote != null

    /** The quote's total as a number ("$12.50" -> 12.5); 0 while none is known. */
    val totalPrice: Double
        get() = quote?.totalLabel?.replace(Regex("[^0-9.]"), "")?.toDoubleOrNull() ?: 0.0
}
