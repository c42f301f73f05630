/*
 * Copies the selected series into the detail state after 400 ms, reading it again after the delay.
 */
package app.series

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class HeroSyncJob(
    private val selectedFlow: MutableState<FocusedSeries?>,
    private val detailFlow: MutableState<FocusedSeries?>,
) {
    suspend fun run() {
        if (selectedFlow.value != null) {
            delay(400)
            detailFlow.value = selectedFlow.value
        }
    }
}
