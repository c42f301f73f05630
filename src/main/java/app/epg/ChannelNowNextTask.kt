/*
 * Fetches now/next data for one URL on the IO dispatcher and returns it paired with the channel
 * id; the data is null when the fetch fails.
 */
package app.epg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChannelNowNextTask(
    private val channelId: String,
    private val fetcher: EpgNowNextFetcher,
    private val url: String,
) {
    suspend fun fetch(): Pair<String, NowNext?> {
        val info =
            withContext(Dispatchers.IO) {
                NowNextFetchTask(url, fetcher).fetch()
            }
        return channelId to info
    }
}
