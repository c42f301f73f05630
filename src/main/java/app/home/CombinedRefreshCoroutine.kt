package app.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

/**
 * Combines three of the view model's flows and collects the latest combined value.
 */
internal suspend fun CoroutineScope.combinedRefresh(viewModel: HomeViewModel) {
    // Values reach the handler as a list in the order card, trending, settings.
    val combined = combine(
        viewModel.continueState.items,
        viewModel.homeFilterState,
        viewModel.homeSettingsState
    ) { card, trending, settings ->
        listOf(card, trending, settings)
    }
    // collectLatest cancels a running handler when a newer combined value arrives.
    combined.collectLatest { values ->
        viewModel.onHomeInputsChanged(this@combinedRefresh, values)
    }
}
