/*
 * Fetches the current epoch from the browse API, giving null when the call fails or the epoch is
 * missing.
 */
package app.browse

import com.drareza.data.model.VodEpochResponse
import kotlinx.coroutines.CoroutineScope

class FetchEpochCoroutine(private val viewModel: BrowseViewModel) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        val response: VodEpochResponse? = viewModel.browseApi.epoch().getOrNull()
        var result: String? = null
        if (response != null) {
            val epoch: String? = response.epoch
            // A blank epoch is treated the same as no epoch.
            if (epoch != null && !epoch.isBlank()) {
                result = epoch
            }
        }
        return result
    }
}
