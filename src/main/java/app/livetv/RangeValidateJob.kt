package app.livetv

import kotlinx.coroutines.delay

internal class RangeValidateJob(
    private val viewModel: LiveTvViewModel,
    private val range: TimeRange
) {
    suspend fun execute() {
        delay(300)
        val minPlayState = viewModel.rangeState
        val currentRange = minPlayState.value
        // The current range is kept only if the new one lies entirely inside it
        val isValid = currentRange != null &&
                range.start >= currentRange.start &&
                range.start <= currentRange.end &&
                range.end >= currentRange.start &&
                range.end <= currentRange.end
        // A null current range, or any overlap short of full containment, gets replaced. For
        // example, with current 0..600, the new range 500..700 replaces it.
        if (!isValid) {
            minPlayState.value = range
        }
    }
}
