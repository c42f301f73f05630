package app.remoteconfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Waits one day, then runs a single [RemoteConfigManager.startupFollowUp] pass.
 */
class PeriodicRefresh(
        private val source: RemoteConfigManager,
        private val scope: CoroutineScope,
) {

    suspend operator fun invoke() {
        // 86,400,000 ms is 24 hours; the fetch starts only after this wait.
        delay(86_400_000L)
        source.startupFollowUp(scope = scope)
    }
}
