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
)
