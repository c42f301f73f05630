/*
 * Fetches a quote for the plan length and device count in uiState and stores it. Both loading
 * flags are cleared either way. An unsuccessful quote or a thrown error sets error, with a
 * fallback text.
 */
package app.invoice

internal suspend fun ItaliaViewModel.loadQuoteCoroutine() {
    runCatching {
        val state = uiState.value
        apiService.quote(state.durationMonths, state.devices)
    }.onSuccess { quote ->
        uiState.value = uiState.value.let { state ->
            state.copy(
                isLoading = false,
                isRefreshing = false,
                error = if (quote.success) null else quote.reason ?: "Unable to load renewal",
                quote = quote
            )
        }
    }.onFailure { throwable ->
        uiState.value = uiState.value.copy(
            isLoading = false,
            isRefreshing = false,
            error = throwable.message ?: "Unable to load renewal"
        )
    }
}
