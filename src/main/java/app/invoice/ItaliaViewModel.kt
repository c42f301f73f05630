package app.invoice

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drareza.data.api.ItaliaApiService
import com.drareza.data.repository.CredentialsManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * The renewal ("Italia") checkout: a quote for the chosen months and devices, a payment (invoice)
 * created on "Renew Now", and its status polled until paid, expired or invalid
 * (LoadQuoteCoroutine, CreatePaymentCoroutine, PollPaymentStatusCoroutine hold the bodies).
 * Only the server's status answer marks the payment paid.
 */
class ItaliaViewModel(
    val apiService: ItaliaApiService,
    private val credentialsManager: CredentialsManager,
) : ViewModel() {

    val uiState: MutableStateFlow<ItaliaUiState> = MutableStateFlow(
        ItaliaUiState(
            accountNumber = credentialsManager.getAccountNumber(),
            email = credentialsManager.getEmail(),
        ),
    )

    /** The running status poll; a new payment cancels the earlier one. */
    var pollJob: Job? = null

    private var quoteJob: Job? = null

    init {
        loadQuote()
    }

    private fun loadQuote() {
        quoteJob?.cancel()
        quoteJob = viewModelScope.launch { loadQuoteCoroutine() }
    }

    /** Loads the quote again (retry, or after the plan changed). */
    fun refresh() {
        uiState.value = uiState.value.copy(isLoading = uiState.value.quote == null, isRefreshing = true, error = null)
        loadQuote()
    }

    private fun changePlan(durationMonths: Int, devices: Int) {
        val state = uiState.value
        if (durationMonths == state.durationMonths && devices == state.devices) return
        uiState.value = state.copy(durationMonths = durationMonths, devices = devices, isRefreshing = true, error = null)
        loadQuote()
    }

    // The steps follow the plans the quote offers; without them one month / one device at a time.
    private fun step(values: List<Int>, current: Int, up: Boolean): Int {
        val offered = values.distinct().sorted()
        if (offered.isEmpty()) return if (up) current + 1 else maxOf(1, current - 1)
        return if (up) offered.firstOrNull { it > current } ?: current else offered.lastOrNull { it < current } ?: current
    }

    fun minusDuration() {
        val state = uiState.value
        changePlan(step(state.quote?.choices.orEmpty().map { it.durationMonths }, state.durationMonths, false), state.devices)
    }

    fun plusDuration() {
        val state = uiState.value
        changePlan(step(state.quote?.choices.orEmpty().map { it.durationMonths }, state.durationMonths, true), state.devices)
    }

    fun minusDevices() {
        val state = uiState.value
        changePlan(state.durationMonths, step(state.quote?.choices.orEmpty().map { it.devices }, state.devices, false))
    }

    fun plusDevices() {
        val state = uiState.value
        changePlan(state.durationMonths, step(state.quote?.choices.orEmpty().map { it.devices }, state.devices, true))
    }

    fun decreaseDuration() = minusDuration()

    fun increaseDuration() = plusDuration()

    fun previousPlan() = minusDevices()

    fun nextPlan() = plusDevices()

    /** "Renew Now": creates the payment (invoice) for the chosen plan; one request at a time. */
    fun createPayment() {
        val state = uiState.value
        if (state.isCreatingPayment) return
        // The same attempt id is kept until the payment is paid or regenerated, so a retry does
        // not create a second invoice on the server.
        val attemptId = state.paymentAttemptId ?: UUID.randomUUID().toString()
        val next = state.copy(isCreatingPayment = true, paymentError = null, paymentAttemptId = attemptId)
        uiState.value = next
        viewModelScope.launch { createPaymentCoroutine(next, attemptId) }
    }

    fun selectPaymentMethod(index: Int) {
        uiState.value = uiState.value.copy(selectedPaymentMethodIndex = index)
    }

    /** An expired or invalid invoice: a new attempt, so the server issues a new invoice. */
    fun regenerateExpiredInvoice() {
        pollJob?.cancel()
        uiState.value = uiState.value.copy(paymentAttemptId = null, paymentStatus = null, isPaymentOpen = false)
        createPayment()
    }

    fun closePayment() {
        pollJob?.cancel()
        pollJob = null
        uiState.value = uiState.value.copy(isPaymentOpen = false)
    }

    /** The server reported the payment paid: the quote (expiry) is loaded again. */
    fun onPaymentPaid() {
        refresh()
    }

    override fun onCleared() {
        pollJob?.cancel()
        quoteJob?.cancel()
    }
}
