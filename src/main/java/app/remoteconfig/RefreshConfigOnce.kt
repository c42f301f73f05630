/*
 * A callable wrapper that runs one fetchWithRetry pass on the manager, forwarding its optional
 * scope, which defaults to null.
 */
package app.remoteconfig

import kotlinx.coroutines.CoroutineScope

/** Runs a single [RemoteConfigManager.fetchWithRetry] pass. */
internal class RefreshConfigOnce(
    private val source: RemoteConfigManager,
    private val scope: CoroutineScope? = null,
) {

    suspend operator fun invoke() {
        source.fetchWithRetry(
            scope = scope,
        )
    }
}
