/*
 * Publishes the current Unix time in seconds to nowSecondsFlow once a minute until the scope stops
 * being active.
 */
package app.livetv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class PeriodicTimestampJob(
    private val viewModel: LiveTvViewModel,
    private val scope: CoroutineScope
) {
    suspend fun execute() {
        while (scope.isActive) {
            delay(60_000) // Update every minute
            val time = System.currentTimeMillis() / 1000
            viewModel.nowSecondsFlow.value = time
        }
    }
}
