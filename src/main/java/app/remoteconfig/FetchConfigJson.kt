/*
 * A thin callable wrapper: invoking it sends one GET for a fixed constant URL through the
 * manager's apiClient and returns that call's result unchanged.
 */
package app.remoteconfig

import com.drareza.network.RequestPriority

/** Fetches the remote config JSON in the background. */
internal class FetchConfigJson(
    private val source: RemoteConfigManager,
) {

    suspend operator fun invoke() =
        source.apiClient.get(
            configUrl,
            priority = RequestPriority.BACKGROUND,
        )

    companion object {
        private const val configUrl =
            "https://remote-config.example/config.json"
    }
}
