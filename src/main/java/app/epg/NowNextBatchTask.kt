/*
 * Fetches now/next data concurrently for every channel-to-URL entry and collects the results into
 * a map keyed by channel id.
 */
package app.epg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class NowNextBatchTask(
    private val requests: Map<String, String>,
    private val fetcher: EpgNowNextFetcher,
) {
    suspend fun fetch(): Map<String, NowNext?> =
        coroutineScope {
            // coroutineScope waits for every child. If one child fails, the others are cancelled
            // and the failure is rethrown. An empty request map gives an empty result.
            requests
                .map { (key, url) ->
                    async(Dispatchers.IO) { ChannelNowNextTask(key, fetcher, url).fetch() }
                }.awaitAll()
                .toMap()
        }
}
